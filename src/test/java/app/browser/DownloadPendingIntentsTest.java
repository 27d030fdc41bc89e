/*
 * Checks the pending intents behind the download notification: an activity intent for opening and
 * broadcasts for pausing and resuming. Each intent carries the task's tag in the extra
 * "download_progress_tag". The last test feeds a pause broadcast to handleDownloadIntent and
 * checks that it reaches the queued task's controller.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.browser.activity.MainActivity;

import app.config.DownloadConfig;
import app.db.TaskDatabase;
import app.download.DownloadManager2;
import app.download.queue.DownloadQueue;
import app.download.service.DownloadController;
import app.model.DownloadRecord;
import app.store.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownloadPendingIntentsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openIntentStartsMainActivityWithContentActionAndTag() {
        PendingIntent pending = DownloadPendingIntents.createContentIntent(context, "t1");
        Intent saved = shadowOf(pending).getSavedIntent();
        assertTrue(shadowOf(pending).isActivityIntent());
        assertEquals(MainActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("com.prisario.browser.download.content", saved.getAction());
        assertEquals("t1", saved.getStringExtra("download_progress_tag"));
    }

    @Test
    public void continueAndPauseIntentsAreBroadcastsToThisApp() {
        PendingIntent restore = DownloadPendingIntents.createRestoreIntent(context, "t2");
        PendingIntent pause = DownloadPendingIntents.createPauseIntent(context, "t2");
        assertTrue(shadowOf(restore).isBroadcastIntent());
        assertTrue(shadowOf(pause).isBroadcastIntent());
        assertEquals("com.prisario.browser.download.restore", shadowOf(restore).getSavedIntent().getAction());
        assertEquals("com.prisario.browser.download.pause", shadowOf(pause).getSavedIntent().getAction());
        // Setting the package keeps the pause broadcast inside this app.
        assertEquals(context.getPackageName(), shadowOf(pause).getSavedIntent().getPackage());
        assertEquals("t2", shadowOf(pause).getSavedIntent().getStringExtra("download_progress_tag"));
    }

    @Test
    public void openIntentsOfTwoTasksKeepTheirOwnTags() {
        PendingIntent a = DownloadPendingIntents.createContentIntent(context, "a");
        PendingIntent b = DownloadPendingIntents.createContentIntent(context, "b");
        // Each intent must keep its own tag even though two are created in a row for the same
        // action.
        assertEquals("a", shadowOf(a).getSavedIntent().getStringExtra("download_progress_tag"));
        assertEquals("b", shadowOf(b).getSavedIntent().getStringExtra("download_progress_tag"));
    }

    @Test
    public void pauseActionPausesTheTasksController() throws Exception {
        // Resets the database, manager and config singletons so the queue holds only the record
        // saved below.
        StoreTestSupport.freshSingletons(TaskDatabase.class, DownloadManager2.class, DownloadConfig.class);
        DownloadRecord record = new DownloadRecord();
        record.tag = "pause-me";
        record.url = "http://127.0.0.1:1/file.bin";
        // Saving the record through the queue returns the controller that handleDownloadIntent
        // later finds by the tag.
        DownloadController controller = DownloadQueue.save(record);
        // The task starts in WAITING, so PAUSE at the end can only come from the handled intent.
        controller.task.status = DownloadController.WAITING;
        // The activity is built but not set up, because handleDownloadIntent only needs an
        // Activity instance.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Intent broadcast = shadowOf(DownloadPendingIntents.createPauseIntent(context, "pause-me")).getSavedIntent();
        // The return value true means the intent was recognised as a download action.
        assertTrue(DownloadPendingIntents.handleDownloadIntent(activity, broadcast));
        assertEquals(DownloadController.PAUSE, controller.task.status);
    }
}
