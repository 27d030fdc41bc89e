/*
 * Imports bookmarks line by line on the calling thread, then posts success or failure to the main
 * looper. importFrom keeps a stack of open folders: an H3 heading inserts or reuses a folder and
 * pushes it, each link goes into the folder on top, and each </DL> pops back out. Bare http(s)
 * lines are taken only while no folder heading has been seen yet. Success means at least one
 * folder or bookmark was actually inserted.
 */
package app.backup;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.store.BookmarkDatabase;
import util.AppContextHolder;

/**
 * Reads bookmarks from the chosen document into the root folder: a Netscape bookmark file (as
 * BookmarkBackupTask writes and browsers export), keeping its folders, or plain text with one
 * link per line. The callback runs on the main thread; it fails when nothing could be read.
 */
public class BookmarkImportTask implements Runnable {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static final Pattern FOLDER = Pattern.compile("<H3[^>]*>(.*?)</H3>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<A\\s[^>]*HREF=\"([^\"]*)\"[^>]*>(.*?)</A>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIST_END = Pattern.compile("</DL>", Pattern.CASE_INSENSITIVE);

    private final Uri uri;
    private Callback callback;

    public BookmarkImportTask(Uri uri) {
        this.uri = uri;
    }

    public BookmarkImportTask withCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        int imported;
        try (InputStream in = AppContextHolder.getInstance().getContext().getContentResolver().openInputStream(uri)) {
            imported = importFrom(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure to open or read counts as nothing imported, so onFailure follows even if
            // some entries were inserted before it.
            imported = 0;
        }
        final boolean result = imported > 0;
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

    /** Returns how many bookmarks and folders were added. */
    private int importFrom(BufferedReader reader) throws Exception {
        BookmarkDatabase database = BookmarkDatabase.getInstance();
        // The top of the stack is the folder new entries go into: {id, level}.
        Deque<int[]> folders = new ArrayDeque<>();
        // The root sentinel has id -1 and level -1, so top-level entries get parent -1 and level
        // 0, and a folder inside one of them gets level 1.
        folders.push(new int[]{-1, -1});
        boolean nested = false;
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher folderMatch = FOLDER.matcher(line);
            Matcher linkMatch = LINK.matcher(line);
            // A heading is tested first, so a line holding both a heading and a link becomes a
            // folder.
            if (folderMatch.find()) {
                int[] parent = folders.peek();
                BookmarkItem folder = new BookmarkItem();
                folder.setTitle(unescape(folderMatch.group(1)));
                // Folders carry a unique placeholder url, as new folders do elsewhere.
                folder.setUrl(String.valueOf(System.nanoTime()));
                folder.setPosition(1);
                folder.setParentId(parent[0]);
                folder.setFolderLevel(parent[1] + 1);
                folder.setCreateTime(System.currentTimeMillis());
                long id = database.insertBookmarkReturningId(folder);
                if (id == -1) {
                    // A folder of that name exists here already: merge into it.
                    id = findFolder(parent[0], folder.getTitle());
                } else {
                    count++;
                }
                // Merged or new, the folder receives the following entries until its </DL>; when
                // findFolder finds no match, the parent id itself is pushed one level deeper.
                folders.push(new int[]{(int) id, parent[1] + 1});
                nested = true;
            } else if (linkMatch.find()) {
                // LINK's first group is the href and its second the link text, hence the swapped
                // order against addBookmark's title, url parameters.
                count += addBookmark(unescape(linkMatch.group(2)), unescape(linkMatch.group(1)), folders.peek());
            } else if (LIST_END.matcher(line).find()) {
                // The sentinel is never popped, so an outer or stray </DL> leaves later entries in
                // the root.
                if (folders.size() > 1) {
                    folders.pop();
                }
            } else if (!nested && (line.trim().startsWith("http://") || line.trim().startsWith("https://"))) {
                String url = line.trim();
                count += addBookmark(url, url, folders.peek());
            }
        }
        return count;
    }

    private int addBookmark(String title, String url, int[] parent) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        BookmarkItem bookmark = new BookmarkItem();
        // Empty link text falls back to the url as title; an empty url skips the line and adds
        // nothing.
        bookmark.setTitle(TextUtils.isEmpty(title) ? url : title);
        bookmark.setUrl(url);
        bookmark.setParentId(parent[0]);
        bookmark.setFolderLevel(parent[1] + 1);
        bookmark.setCreateTime(System.currentTimeMillis());
        // Counts only when the database reports SUCCESS; any other result adds nothing to the
        // total.
        return BookmarkDatabase.getInstance().insertBookmark(bookmark) == weblib.ToastMessages.SUCCESS ? 1 : 0;
    }

    private int findFolder(int parentId, String title) {
        for (Object item : BookmarkDatabase.getInstance().getBookmarksByParentAndType(parentId, 1)) {
            BookmarkItem folder = (BookmarkItem) item;
            if (title.equals(folder.getTitle())) {
                return folder.getId();
            }
        }
        // No folder of that title under parentId: returning parentId puts the entries into the
        // parent instead.
        return parentId;
    }

    private static String unescape(String html) {
        // Turns entities such as &amp; back into characters and drops inner tags, so titles read
        // as plain text.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
