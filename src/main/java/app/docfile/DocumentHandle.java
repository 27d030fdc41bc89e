package app.docfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document, by its URI, inside a folder tree the user granted through the storage access
 * framework. The document need not exist yet.
 */
public class DocumentHandle {
    private final Context context;
    private final Uri uri;

    public DocumentHandle(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public boolean exists() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Gives the document a new display name in its folder; false if the provider refused. */
    public boolean renameTo(String displayName) {
        try {
            return DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
