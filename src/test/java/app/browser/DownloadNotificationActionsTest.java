/*
 * Downloads a file from a local HTTP server that sends it slowly. The test pauses the transfer
 * through the first action of the download's notification, then resumes it from the downloads
 * list. The server records every Range header it receives. The test checks that the resume asked
 * for exactly the bytes already on disk and that the finished file matches the served content byte
 * for byte. Server threads and the download run beside the test thread, so waitFor polls the
 * database or the notification while it idles the main looper.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.config.DownloadConfig;
import app.download.DownloadDao;
import app.download.DownloadManager2;
import app.download.DownloadTestSupport;
import app.model.DownloadRecord;
import app.resids.ViewIds;

/** A running download paused from its notification's button, then continued from the downloads list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DownloadNotificationActionsTest {
    /**
     * 100,000 bytes, sent in 50 chunks of 2,000 bytes.
     */
    private static final int SIZE = 100_000;
    private final byte[] content = new byte[SIZE];
    /**
     * Written by server threads and read by the test thread, hence a concurrent list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshStart();
        // A fixed seed gives the same content on every run, so a failure can be reproduced.
        new Random(5).nextBytes(content);
        // Port 0 lets the system pick a free port. The download URL reads that port back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            try (OutputStream out = exchange.getResponseBody()) {
                if (range != null) {
                    ranges.add(range);
                    // Turns a header such as "bytes=41000-" into the offset 41000. Only the
                    // open-ended form the resume sends is handled.
                    int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                    // For an offset of 41000 this sends Content-Range "bytes 41000-99999/100000",
                    // status 206 and the remaining 59,000 bytes in one write.
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
                    exchange.sendResponseHeaders(206, SIZE - from);
                    out.write(content, from, SIZE - from);
                } else {
                    exchange.sendResponseHeaders(200, SIZE);
                    // Slowly, so that progress is reported and the pause comes half way.
                    for (int at = 0; at < SIZE; at += 2000) {
                        out.write(content, at, 2000);
                        out.flush();
                        Thread.sleep(20);
                    }
                }
            } catch (Exception ignored) {
                // The client went away after the pause.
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
     * Polls every 10 ms and fails the test after 10 seconds. Idling the main looper on each pass
     * lets callbacks that the download threads posted update the database and the notification.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null before the download has posted one. The test
        // starts only this one download.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static int status() {
        // The status of the first stored download record. The test creates only one.
        return ((DownloadRecord) DownloadDao.queryAll().get(0)).status;
    }

    @Test
    public void theNotificationsPauseButtonPausesAndTheListsButtonContinuesWithARange() throws Exception {
        MainActivity main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The download begins on a thread of its own, and the notification shows up a little
        // later.
        DownloadManager2.getInstance().startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/movie.bin", "movie.bin", null);
        // A progress maximum of 100 means the notification is showing progress, and it is the
        // notification whose first action the test sends.
        waitFor(() -> notification() != null && notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100);

        notification().actions[0].actionIntent.send();
        // Status 3 is what the record reaches after the pause. The partial file is then checked to
        // hold some bytes but not all of them.
        waitFor(() -> status() == 3);
        File file = new File(DownloadConfig.getInstance().getFolder(), "movie.bin");
        long kept = file.length();
        assertTrue(kept > 0 && kept < SIZE);

        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.downloadItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadActivity downloads = DownloadTestSupport.launch(DownloadActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = downloads.findViewById(ViewIds.downloadList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Row 0 is the "downloading" title, row 1 the paused task.
        list.getChildAt(1).findViewById(ViewIds.itemProgress).performClick();

        waitFor(() -> status() == 5);
        // The first ranged request starts exactly at the paused file's length, so the bytes
        // already on disk are kept and none are fetched twice.
        assertEquals("bytes=" + kept + "-", ranges.get(0));
        // The resumed file must equal the served content, which shows the ranged tail was appended
        // at the right place.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
