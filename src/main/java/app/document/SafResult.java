package app.document;

import android.net.Uri;

/**
 * What SafUtils found or created for a file: its URI, whether something already stood at that
 * place, and whether that existing file may be written over.
 */
public class SafResult {
    private final Uri uri;
    private final boolean conflict;
    private final boolean overwritable;

    public SafResult(Uri uri, boolean conflict, boolean overwritable) {
        this.uri = uri;
        this.conflict = conflict;
        this.overwritable = overwritable;
    }

    public Uri getUri() {
        return uri;
    }

    /** True when the file already existed before the call. */
    public boolean isConflict() {
        return conflict;
    }

    public boolean canOverwrite() {
        return overwritable;
    }
}
