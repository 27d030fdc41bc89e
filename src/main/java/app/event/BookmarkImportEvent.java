package app.event;

import android.net.Uri;

/**
 * The document the user chose to import bookmarks from.
 */
public class BookmarkImportEvent {

    private final Uri data;

    public BookmarkImportEvent(Uri data) {
        this.data = data;
    }

    public Uri getData() {
        return data;
    }
}
