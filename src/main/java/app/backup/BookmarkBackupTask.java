/*
 * Exports part of the bookmark tree as HTML on whatever thread runs it. The builder methods set
 * the folder and callback; run() opens the document, writes the fixed header, lets writeFolder
 * walk the tree depth-first from folderId, and finally posts the outcome to the main looper. Any
 * exception while opening or writing turns into onFailure, and with no callback set the outcome is
 * dropped.
 */
package app.backup;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.store.BookmarkDatabase;
import util.AppContextHolder;

/**
 * Writes a bookmark folder and everything under it into the chosen document as a Netscape
 * bookmark file (the HTML form browsers import). The callback runs on the main thread.
 */
public class BookmarkBackupTask implements Runnable {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Uri uri;
    private int folderId = -1;
    private Callback callback;

    public BookmarkBackupTask(Uri uri) {
        this.uri = uri;
    }

    /** The folder to back up; -1 (the default) is the root, so every bookmark. */
    public BookmarkBackupTask withFolderId(int folderId) {
        this.folderId = folderId;
        return this;
    }

    public BookmarkBackupTask withCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        boolean success;
        // Mode "wt" truncates an existing document, so a backup replaces the old content rather
        // than appending to it.
        try (OutputStream out = AppContextHolder.getInstance().getContext().getContentResolver().openOutputStream(uri, "wt")) {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
            writer.write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
            writer.write("<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n");
            writeFolder(writer, folderId, "");
            // Only the stream is closed by try-with-resources, so the writer's buffered text has
            // to be flushed here or the file could end short.
            writer.flush();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        final boolean result = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /** Writes one <DL> list: the sub-folders (each with its own list), then the bookmarks. */
    private void writeFolder(Writer writer, int parentId, String indent) throws Exception {
        BookmarkDatabase database = BookmarkDatabase.getInstance();
        writer.write(indent + "<DL><p>\n");
        // Type 1 entries are the folders; each heading is followed at once by its own nested list,
        // written four spaces deeper through the recursive call.
        List folders = database.getBookmarksByParentAndType(parentId, 1);
        for (Object item : folders) {
            BookmarkItem folder = (BookmarkItem) item;
            writer.write(indent + "    <DT><H3>" + escape(folder.getTitle()) + "</H3>\n");
            writeFolder(writer, folder.getId(), indent + "    ");
        }
        // Type 0 entries are the bookmarks, written after all folders of this level.
        List bookmarks = database.getBookmarksByParentAndType(parentId, 0);
        for (Object item : bookmarks) {
            BookmarkItem bookmark = (BookmarkItem) item;
            writer.write(indent + "    <DT><A HREF=\"" + escape(bookmark.getUrl()) + "\">"
                    + escape(bookmark.getTitle()) + "</A>\n");
        }
        writer.write(indent + "</DL><p>\n");
    }

    static String escape(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // The ampersand is replaced first; done later, it would turn "a<b" into "a&amp;lt;b"
        // instead of "a&lt;b". Null or empty text gives an empty string.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
