package resolver;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import util.StorageUtils;

/**
 * Turns the content a picker returned (a file or content Uri) into a local file path. Content
 * Uris are copied into a folder of the app, so the file can be attached or shared later.
 */
public final class IntentFileResolver {

    private IntentFileResolver() {
    }

    /** The outcome of resolve: success with the local path, or failure. */
    public static final class ResolveResult {
        private final String path;

        ResolveResult(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * @param targetDir the folder content is copied into; null for the app's "picked" folder
     */
    public static ResolveResult resolve(Context context, Intent data, String targetDir) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null && clip.getItemCount() > 0) {
                uri = clip.getItemAt(0).getUri();
            }
        }
        if (uri == null) {
            return new ResolveResult(null);
        }
        if ("file".equals(uri.getScheme())) {
            return new ResolveResult(uri.getPath());
        }
        String dir = targetDir != null ? targetDir : StorageUtils.getRootPath() + "picked";
        File target = new File(dir, System.currentTimeMillis() + "_" + displayName(context, uri));
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            target.delete();
            return new ResolveResult(null);
        }
        return new ResolveResult(target.getAbsolutePath());
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0).replace('/', '_');
            }
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last != null ? last.replace('/', '_').replace(':', '_') : "image";
    }
}
