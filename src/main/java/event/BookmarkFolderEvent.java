package event;

import com.android.webviewlib.entity.BookmarkItem;

/**
 * The folder picked in the folder list. A null bookmark means the root folder.
 */
public class BookmarkFolderEvent {

    private final BookmarkItem bookmark;

    private BookmarkFolderEvent(BookmarkItem bookmark) {
        this.bookmark = bookmark;
    }

    public static BookmarkFolderEvent of(BookmarkItem bookmark) {
        return new BookmarkFolderEvent(bookmark);
    }

    public BookmarkItem getBookmark() {
        return bookmark;
    }
}
