package app.download;

import android.app.Activity;
import android.content.Intent;

import com.prisario.browser.activity.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.DownloadConfig;
import app.db.TaskDatabase;
import app.download.queue.DownloadQueue;
import app.store.StoreTestSupport;

/** For tests that start the app: the download singletons, built again on this test's application. */
public final class DownloadTestSupport {
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private DownloadTestSupport() {
    }

    /** Drops the download singletons, then runs the app's start-up for downloads (intents, resumed tasks) again. */
    public static void freshStart() throws Exception {
        StoreTestSupport.freshSingletons(TaskDatabase.class, DownloadQueue.class, DownloadManager2.class, DownloadConfig.class);
        Method init = App.class.getDeclaredMethod("initNotifications");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());
    }

    /** Starts a screen as the system does; closeAll ends it, so it stays no subscriber or top activity in later tests. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            launched.get(i).pause().stop().destroy();
        }
        launched.clear();
    }
}
