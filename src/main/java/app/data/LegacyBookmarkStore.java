/*
 * Reads and deletes first-version bookmarks kept as two plain text files in the app's files
 * directory: titles one per line in bookmarks, URLs one per line in bookurl. Line n of each file
 * forms one bookmark, so the two files are read in step.
 */
package app.data;

import android.content.Context;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.StreamCloser;

public class LegacyBookmarkStore {
    private Context context;

    public LegacyBookmarkStore(Context context) {
        this.context = context;
    }

    public void deleteLegacyFiles() {
        try {
            File filesDir = context.getFilesDir();
            File myBookmarkTitleFile = new File(filesDir, "bookmarks");
            File myBookmarkUrlFile = new File(filesDir, "bookurl");
            // The boolean results of delete are ignored, and a missing file just returns false.
            myBookmarkTitleFile.delete();
            myBookmarkUrlFile.delete();
        } catch (Exception ignored) {
        }
    }

    public List<BookmarkItem> readLegacyBookmarks() {
        File filesDir = context.getFilesDir();
        File myBookmarkTitleFile = new File(filesDir, "bookmarks");
        File myBookmarkUrlFile = new File(filesDir, "bookurl");
        List<BookmarkItem> bookmarkItems = null;
        // Null means at least one of the two files is missing. An empty list means both files
        // exist but yield no complete title/URL pair.
        if (myBookmarkTitleFile.exists() && myBookmarkUrlFile.exists()) {
            bookmarkItems = new ArrayList<>();
            BufferedReader bufferedReader1 = null;
            BufferedReader bufferedReader2 = null;
            try {
                bufferedReader1 = new BufferedReader(new FileReader(myBookmarkTitleFile));
                bufferedReader2 = new BufferedReader(new FileReader(myBookmarkUrlFile));
                String title;
                while ((title = bufferedReader1.readLine()) != null) {
                    String url = bufferedReader2.readLine();
                    // Reading stops at the shorter file: 5 titles and 3 URLs give 3 bookmarks.
                    if (url == null) {
                        break;
                    }
                    BookmarkItem item = new BookmarkItem();
                    item.setTitle(title);
                    item.setUrl(url);
                    bookmarkItems.add(item);
                }
            } catch (IOException ignored) {
            } finally {
                // After an IOException the list keeps the pairs read so far. Both readers are
                // closed here even if the second one failed to open and is still null.
                StreamCloser.closeQuietly(bufferedReader1);
                StreamCloser.closeQuietly(bufferedReader2);
            }
        }
        return bookmarkItems;
    }
}
