/*
 * Checks that starting a download through DownloadManager2 starts DownloadService with
 * actionUpdateProgress. It also checks that the notification posted during the download carries
 * the open intent from the registered PendingIntentProvider. The local server answers every
 * request with four bytes. The provider is set before resumeTasks and startDownload, and only its
 * open intent is non-null.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.webviewlib.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import app.config.DownloadConfig;
import app.db.TaskDatabase;
import app.store.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceStartTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshSingletons(TaskDatabase.class, DownloadManager2.class, DownloadConfig.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[]{1, 2, 3, 4});
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aStartedDownloadStartsTheServiceAndItsNotificationOpensTheProvidersIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent open = PendingIntent.getActivity(app, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        DownloadManager2.getInstance().setPendingIntentProvider(new DownloadManager2.PendingIntentProvider() {
            @Override
            public PendingIntent getOpenIntent(String tag) {
                return open;
            }

            @Override
            public PendingIntent getContinueIntent(String tag) {
                return null;
            }

            @Override
            public PendingIntent getCancelIntent(String tag) {
                return null;
            }
        });
        DownloadManager2.getInstance().resumeTasks();
        // The mime type is passed as null here.
        DownloadManager2.getInstance().startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/a.bin", "a.bin", null);
        // Idling the main looper runs the posted work that starts the service.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records service starts without running them; this returns the first recorded
        // one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(DownloadService.actionUpdateProgress, started.getAction());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10_000;
        // The notification is posted later from the download's progress, so this waits up to ten
        // seconds for it.
        while (shadowOf(manager).getAllNotifications().isEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(open, notification.contentIntent);
    }
}
