/*
 * Provides bookmark data to home screen widgets and tells them about changes. Reads go straight to
 * the BookmarkDatabase singleton. Every broadcast method posts a named task with a 150 ms delay to
 * TaskScheduler; the task builds an intent, sends it through the application context and logs any
 * exception instead of throwing. Folder delete, move and rename target one widget receiver in this
 * app by explicit component and custom action. The other broadcasts send the standard app widget
 * update action, limited to this package, with boolean extras.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import app.store.BookmarkDatabase;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AppConfig;
import util.AppContextHolder;

import app.task.TaskScheduler;

/**
 * Widget 数据管理器，单例模式
 * 统一管理 Widget 相关数据
 */
public class WidgetDataManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WidgetDataManager instance;
    /**
     * Handed out as the live map by getCache, so anything callers put in it is shared by every
     * user of the singleton.
     */
    private final Map<String, Object> cache = new HashMap<>();
    /**
     * Two-slot array reused by every loadLists call.
     */
    private List[] pageLists;

    private WidgetDataManager() {
    }

    public static WidgetDataManager getInstance() {
        if (instance == null) {
            synchronized (WidgetDataManager.class) {
                if (instance == null) {
                    instance = new WidgetDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载文件夹列表（type=0）
     */
    public List<BookmarkItem> getBookmarkFolders() {
        return BookmarkDatabase.getInstance().getBookmarksByType(0);
    }

    /**
     * 获取根目录下的书签总数
     */
    public int getBookmarkCount() {
        return BookmarkDatabase.getInstance().countRootBookmarks();
    }

    /**
     * 获取指定文件夹下的项目数
     */
    public int getFolderCount(int folderId) {
        return BookmarkDatabase.getInstance().countChildren(folderId);
    }

    /**
     * 加载指定文件夹的列表数据（书签和文件夹）
     */
    public List[] loadLists(int folderId) {
        // The same array is returned each time and its slots are overwritten. A list array kept
        // from an earlier call therefore changes when loadLists runs again for another folder.
        if (pageLists == null) {
            pageLists = new List[2];
        }
        // 加载书签（type=1）
        pageLists[0] = BookmarkDatabase.getInstance().getBookmarksByParentAndType(folderId, 1);
        // 加载文件夹（type=0）
        pageLists[1] = BookmarkDatabase.getInstance().getBookmarksByParentAndType(folderId, 0);
        return pageLists;
    }

    /**
     * 获取缓存的数据
     */
    public Map<String, Object> getCache() {
        return cache;
    }

    public void broadcastFolderDelete(final BookmarkItem bookmarkItem) {
        // The application context is fetched when the task runs, not when it is posted.
        TaskScheduler.post("bookmarkFolderDelete", new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent();
                    // The receiver is addressed by explicit component in this app's package, so
                    // only that one class gets the folder delete action.
                    intent.setComponent(new ComponentName(AppContextHolder.getInstance().getContext().getPackageName(), "com.prisario.browser.widget.WidgetBookmark"));
                    intent.setFlags(32);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE");
                    // Without an item the broadcast still goes out, just with no data extra.
                    if (bookmarkItem != null) {
                        intent.putExtra("widget_key_data", bookmarkItem);
                    }
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }

    /**
     * 通知文件夹移动
     */
    public void broadcastFolderMove(final BookmarkItem bookmarkItem) {
        // Built the same way as the folder delete broadcast, differing only in task name and
        // action.
        TaskScheduler.post("bookmarkFolderMove", new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(AppContextHolder.getInstance().getContext().getPackageName(), "com.prisario.browser.widget.WidgetBookmark"));
                    intent.setFlags(32);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE");
                    if (bookmarkItem != null) {
                        intent.putExtra("widget_key_data", bookmarkItem);
                    }
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }

    /**
     * 通知书签或文件夹重命名
     */
    public void broadcastRename(final BookmarkItem bookmarkItem) {
        // Same explicit target and optional data extra as the folder broadcasts, with the rename
        // action.
        TaskScheduler.post("bookmarkRename", new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(AppContextHolder.getInstance().getContext().getPackageName(), "com.prisario.browser.widget.WidgetBookmark"));
                    intent.setFlags(32);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME");
                    if (bookmarkItem != null) {
                        intent.putExtra("widget_key_data", bookmarkItem);
                    }
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }

    /**
     * Sends the update action to receivers in this package that handle it, flagging only the
     * bookmark change.
     */
    public void broadcastBookmarkUpdate() {
        TaskScheduler.post("bookmarkUpdate", new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
                    intent.setFlags(32);
                    intent.putExtra("widget_key_bookmark_changed", true);
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }

    public void broadcastWidgetInit(final boolean searchBarChanged, final boolean searchShortcutChanged, final boolean bookmarkChanged) {
        // The task name encodes the flags as a sum of 2, 4 and 8. With searchBarChanged and
        // bookmarkChanged true and searchShortcutChanged false, the name is widgetInitialize10, so
        // each combination posts under its own name.
        TaskScheduler.post("widgetInitialize" + ((searchBarChanged ? 2 : 0) + (searchShortcutChanged ? 4 : 0) + (bookmarkChanged ? 8 : 0)), new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
                    intent.setFlags(32);
                    // All three flags are sent, including false values, unlike
                    // broadcastBookmarkUpdate, which sends only the bookmark flag.
                    intent.putExtra("widget_key_search_bar_changed", searchBarChanged);
                    intent.putExtra("widget_key_search_shortcut_changed", searchShortcutChanged);
                    intent.putExtra("widget_key_bookmark_changed", bookmarkChanged);
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }

    public void broadcastSearchEngineChanged() {
        TaskScheduler.post("searchEnginChanged", new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
                    intent.setFlags(32);
                    // Both search flags are set true and the bookmark flag is not sent.
                    intent.putExtra("widget_key_search_bar_changed", true);
                    intent.putExtra("widget_key_search_shortcut_changed", true);
                    AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppConfig.logError("WidgetDataManager", e);
                }
            }
        }, 150L);
    }
}
