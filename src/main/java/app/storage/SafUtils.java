package app.storage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.document.SafResult;
import util.AppContextHolder;

/**
 * Maps files to documents of a folder tree granted through the storage access framework. The
 * folder is given both as a path and as its tree URI, so a file under that path maps to a
 * document id under the tree's id ("primary:Download" and ".../Download/a.txt" give
 * "primary:Download/a.txt"). Without a tree URI, or for a file outside the folder, the file is
 * used as a plain file.
 */
public final class SafUtils {

    private SafUtils() {
    }

    /** The URI of the file, whether or not it exists yet. */
    public static SafResult resolveDocument(File file, String folderPath, String folderUri) {
        Uri uri = documentUri(file, folderPath, folderUri);
        if (uri == null) {
            return new SafResult(Uri.fromFile(file), file.exists(), file.canWrite());
        }
        int flags = documentFlags(uri);
        return new SafResult(uri, flags >= 0, flags >= 0 && (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0);
    }

    /**
     * Creates the file, or the folder when isDirectory, unless it exists already; in that case it
     * is left as it is and the result reports the conflict.
     */
    public static SafResult createDocument(File file, boolean isDirectory, String folderPath, String folderUri, String mimeType) {
        Uri uri = documentUri(file, folderPath, folderUri);
        Uri parent = documentUri(file.getParentFile(), folderPath, folderUri);
        if (uri == null || parent == null) {
            if (file.exists()) {
                return new SafResult(Uri.fromFile(file), true, file.canWrite());
            }
            try {
                boolean created = isDirectory ? file.mkdirs() : file.createNewFile();
                return new SafResult(created ? Uri.fromFile(file) : null, false, created);
            } catch (IOException e) {
                return new SafResult(null, false, false);
            }
        }
        int flags = documentFlags(uri);
        if (flags >= 0) {
            return new SafResult(uri, true, (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0);
        }
        try {
            Uri created = DocumentsContract.createDocument(resolver(), parent,
                    isDirectory ? DocumentsContract.Document.MIME_TYPE_DIR : mimeType, file.getName());
            return new SafResult(created, false, created != null);
        } catch (Exception e) {
            return new SafResult(null, false, false);
        }
    }

    private static Uri documentUri(File file, String folderPath, String folderUri) {
        if (file == null || TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(folderUri)) {
            return null;
        }
        String folder = new File(folderPath).getPath();
        String path = file.getPath();
        String relative;
        if (path.equals(folder)) {
            relative = "";
        } else if (path.startsWith(folder + "/")) {
            relative = path.substring(folder.length() + 1);
        } else {
            return null;
        }
        Uri treeUri = Uri.parse(folderUri);
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        String documentId = relative.isEmpty() ? treeId
                : treeId.endsWith(":") ? treeId + relative : treeId + "/" + relative;
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    /** The document's flags, or -1 when it does not exist. */
    private static int documentFlags(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getInstance().getContext().getContentResolver();
    }
}
