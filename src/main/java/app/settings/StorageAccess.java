package app.settings;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;

import app.docfile.DocumentHandle;
import app.model.DownloadRecord;
import util.AppContextHolder;

/**
 * Finds the files of a download as documents of the folder tree that was granted for it. The
 * record's extra holds the folder both as a path and as its tree URI, so a file path under that
 * folder maps to a document id under the tree's id ("primary:Download" and
 * ".../Download/a.txt" give "primary:Download/a.txt").
 */
public final class StorageAccess {

    private StorageAccess() {
    }

    /**
     * Null when the record has no granted folder or the file does not lie in it; otherwise the
     * handle of the document at that place, which may not exist.
     */
    public static DocumentHandle findDocument(File file, DownloadRecord record) {
        Uri uri = documentUri(file, record);
        return uri == null ? null : new DocumentHandle(getContext(), uri);
    }

    /**
     * Like findDocument, but a missing document is created first: a folder when isDirectory,
     * otherwise a file of the record's MIME type.
     */
    public static DocumentHandle openDocument(File file, boolean isDirectory, DownloadRecord record) {
        DocumentHandle handle = findDocument(file, record);
        if (handle == null || handle.exists()) {
            return handle;
        }
        Uri parent = documentUri(file.getParentFile(), record);
        if (parent == null) {
            return handle;
        }
        String mimeType = isDirectory ? DocumentsContract.Document.MIME_TYPE_DIR : mimeTypeOf(record);
        try {
            Uri created = DocumentsContract.createDocument(getContext().getContentResolver(), parent, mimeType, file.getName());
            return created == null ? handle : new DocumentHandle(getContext(), created);
        } catch (Exception e) {
            return handle;
        }
    }

    private static Uri documentUri(File file, DownloadRecord record) {
        if (file == null || !(record.extra instanceof ProgressExtra1)) {
            return null;
        }
        ProgressExtra1 extra = (ProgressExtra1) record.extra;
        if (TextUtils.isEmpty(extra.mFolderAbsolutePath) || TextUtils.isEmpty(extra.mFolderContentUri)) {
            return null;
        }
        String folder = new File(extra.mFolderAbsolutePath).getPath();
        String path = file.getPath();
        String relative;
        if (path.equals(folder)) {
            relative = "";
        } else if (path.startsWith(folder + "/")) {
            relative = path.substring(folder.length() + 1);
        } else {
            return null;
        }
        Uri treeUri = Uri.parse(extra.mFolderContentUri);
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        String documentId;
        if (relative.isEmpty()) {
            documentId = treeId;
        } else if (treeId.endsWith(":")) {
            documentId = treeId + relative;
        } else {
            documentId = treeId + "/" + relative;
        }
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    private static String mimeTypeOf(DownloadRecord record) {
        String mimeType = ((ProgressExtra1) record.extra).mMimeType;
        return TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
    }

    private static Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }
}
