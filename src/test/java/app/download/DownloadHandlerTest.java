/*
 * Follows a download link from the web view's DownloadListener to the finished window. A local
 * server streams 100,000 seeded random bytes in 2,000-byte chunks with pauses, so progress is
 * reported along the way. The test checks the suggested name in the name dialog, changes it, and
 * confirms. It then checks the progress notification, the bytes on disk and the finished record.
 * Last, it finds the finished window among the window manager's views and taps its open text,
 * which must start an ACTION_VIEW intent for the file. Helpers wait with a deadline while idling
 * the main looper, search view trees by text, and read the first posted notification.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.browser.ui.AppState;
import app.config.DownloadConfig;
import app.resids.ViewIds;
import weblib.ToastMessages;

/** A download link tapped in a page, from the renderer's download callback to the finished window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DownloadHandlerTest {
    /**
     * 100,000 divides evenly by the 2,000-byte chunk, giving exactly 50 writes.
     */
    private static final int SIZE = 100_000;
    private final byte[] content = new byte[SIZE];
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new Random(3).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool gives each exchange its own thread, so the slow loop does not hold up the
        // server's dispatcher.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(200, SIZE);
                // Slowly, so that progress is reported on the way.
                for (int at = 0; at < SIZE; at += 2000) {
                    out.write(content, at, 2000);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
                // The client went away.
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.closeAll();
        server.stop(0);
    }

    /**
     * Downloads run on other threads, so each round sleeps and then idles the main looper, for ten
     * seconds at most.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth first; only TextViews, Buttons included, can match, and the first match in child order
     * wins.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null before any is posted.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aLinkAsksForANameDownloadsWithProgressAndTheFinishedWindowOpensTheFile() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
        MainActivity main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(AppState.getInstance().getCurrentWebView()).getDownloadListener()
                .onDownloadStart(url, "agent", "attachment; filename=report.pdf", "application/pdf", SIZE);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = dialog.findViewById(ViewIds.nameEdit);
        assertEquals("report.pdf", name.getText().toString());
        name.setText("annual.pdf");
        // The confirm button is the one whose text equals the string ToastMessages.dialogTitle.
        find(dialog, Button.class, main.getString(ToastMessages.dialogTitle)).performClick();

        // While loading, the notification carries a progress bar out of 100.
        waitFor(() -> notification() != null && notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100);
        File file = new File(DownloadConfig.getInstance().getFolder(), "annual.pdf");
        // Waits both for the full 100,000 bytes and for the finished record.
        waitFor(() -> file.length() == SIZE && DownloadDao.queryFinished(false).size() == 1);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // The finished window is added straight to the window manager, not shown as a dialog, so
        // its views are searched there.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        // A one-slot array lets the lambda hand back the view it found.
        View[] finished = new View[1];
        waitFor(() -> {
            for (View view : windows.getViews()) {
                if (find(view, TextView.class, "annual.pdf") != null) {
                    finished[0] = view;
                }
            }
            return finished[0] != null;
        });
        // Robolectric records the started intent instead of starting it, so getNextStartedActivity
        // returns the open intent.
        find(finished[0], TextView.class, main.getString(app.res.value.StringRes.open)).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("annual.pdf"));
    }
}
