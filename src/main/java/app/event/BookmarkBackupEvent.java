package app.event;

import android.net.Uri;

/**
 * The document the user chose to back the bookmarks up into.
 */
public class BookmarkBackupEvent {

    private final Uri data;

    public BookmarkBackupEvent(Uri data) {
        this.data = data;
    }

    public Uri getData() {
        return data;
    }
}
