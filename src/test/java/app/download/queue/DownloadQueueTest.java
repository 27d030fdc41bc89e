/*
 * Runs real downloads through DownloadQueue against a local HTTP server that serves one fixed
 * 200,000-byte random buffer. It then checks the file on disk, the stored TaskDatabase row and the
 * listener events. Each test builds a task with create, starts or resumes it, and polls with
 * waitFor until an event or row state appears; waitFor also idles the main looper. The server
 * records every Range header in ranges, so a fresh download (no Range) can be told from a
 * continued one. Paths under /slow stall halfway on gate, so a pause lands mid-transfer.
 */
package app.download.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okserver.model.ProgressExtra1;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.db.TaskDatabase;
import app.download.service.DownloadController;
import app.http.FileNameUtils;
import app.model.DownloadRecord;
import app.task.TaskListener;
import util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
    private static final int SIZE = 200_000;
    /**
     * Filled from a seeded Random in setUp, so every run serves the same bytes and a byte-for-byte
     * compare against the downloaded file is meaningful.
     */
    private final byte[] content = new byte[SIZE];
    /**
     * Written by server handler threads and read by the test thread, hence a concurrent list; it
     * holds each Range header as received, e.g. "bytes=1000-".
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /** The first plain request sends half the file, then waits for this before the rest. */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private File folder;
    /**
     * Listener callbacks append here while waitFor reads it on the test thread; entries are
     * "start", "pause", "error", or "finish " followed by the file name.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Clears the TaskDatabase singleton so it is built again on this test's application and
        // data folder instead of one left over from an earlier test.
        Field instance = TaskDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port; url reads the real one back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a /slow handler blocked on gate ties
        // up only its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            try (OutputStream out = exchange.getResponseBody()) {
                if (range != null) {
                    ranges.add(range);
                    // Strips the header down to its start offset: "bytes=1000-" becomes "1000",
                    // which gives Content-Range "bytes 1000-199999/200000" and a 199,000-byte
                    // body.
                    int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
                    exchange.sendResponseHeaders(206, SIZE - from);
                    out.write(content, from, SIZE - from);
                } else {
                    exchange.sendResponseHeaders(200, SIZE);
                    if (slow) {
                        out.write(content, 0, SIZE / 2);
                        out.flush();
                        // Blocks after the first 100,000 bytes until the test or tearDown counts
                        // gate down; if the client has closed by then, the second write throws and
                        // the catch below absorbs it.
                        gate.await();
                        out.write(content, SIZE / 2, SIZE / 2);
                    } else {
                        out.write(content);
                    }
                }
            } catch (Exception ignored) {
                // The client went away after a pause.
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases any /slow handler still waiting, so stopping the server does not leave a thread
        // parked on the latch.
        gate.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private DownloadController create(String path, String name) {
        // The nanoTime suffix keeps tags distinct across calls, which row relies on when it
        // asserts exactly one matching row.
        String tag = url(path) + "_" + System.nanoTime();
        ProgressExtra1 extra = new ProgressExtra1(tag);
        // Points the task at the test's cache folder, where the assertions look for the file.
        extra.mFolderAbsolutePath = folder.getPath();
        return DownloadQueue.createTask(tag, FileNameUtils.fromUrl(url(path)))
                .setFileName(name)
                .setExtra(extra)
                .setListener(new TaskListener("test") {
                    @Override
                    public void onStart(DownloadRecord task) {
                        events.add("start");
                    }

                    @Override
                    public void onProgress(DownloadRecord task) {
                    }

                    @Override
                    public void onPause(DownloadRecord task) {
                        events.add("pause");
                    }

                    @Override
                    public void onError(DownloadRecord task) {
                        events.add("error");
                    }

                    @Override
                    public void onFinish(Object file, DownloadRecord task) {
                        events.add("finish " + ((File) file).getName());
                    }
                })
                .withDefaults();
    }

    /**
     * Polls the condition every 10 ms for up to 10 seconds, then fails with "timed out". Each pass
     * idles the main looper so work posted there runs. The final idle drains anything posted just
     * as the condition turned true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the task's row straight from TaskDatabase and fails unless exactly one row has this
     * tag.
     */
    private static DownloadRecord row(String tag) {
        List<DownloadRecord> rows = TaskDatabase.getInstance().query(null, "tag=?", new String[]{tag}, null, null, null, null);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Before start, a fresh task's row has status 0. After the finish event the row has status 5,
     * full sizes, progress 1 and the file path, and no request carried a Range header.
     */
    @Test
    public void aDownloadEndsFinishedWithItsBytesOnDiskAndItsRowStored() throws Exception {
        DownloadController controller = create("/files/a.bin", "a.bin");
        assertEquals(0, row(controller.task.tag).status);

        controller.start();
        waitFor(() -> events.contains("finish a.bin"));

        assertArrayEquals(content, Files.readAllBytes(new File(folder, "a.bin").toPath()));
        DownloadRecord stored = row(controller.task.tag);
        assertEquals(5, stored.status);
        assertEquals(SIZE, stored.totalSize);
        assertEquals(SIZE, stored.downloadedSize);
        assertEquals(1f, stored.progress, 0f);
        assertEquals(new File(folder, "a.bin").getPath(), stored.filePath);
        assertEquals(controller, DownloadQueue.getInstance().findByTag(controller.task.tag));
        assertTrue(ranges.isEmpty());
    }

    @Test
    public void aPausedDownloadContinuesWithARangeRequest() throws Exception {
        DownloadController controller = create("/slow/b.bin", "b.bin");
        File file = new File(folder, "b.bin");
        controller.start();
        // Waiting for some bytes puts the pause inside the stalled transfer, so kept ends strictly
        // between 0 and SIZE.
        waitFor(() -> controller.task.downloadedSize > 0);
        controller.pause();
        // Released only after pause, so the server cannot finish the body before the client stops
        // reading.
        gate.countDown();
        waitFor(() -> events.contains("pause"));

        // After the pause event the row has status 3, and its downloadedSize equals the bytes on
        // disk.
        long kept = file.length();
        assertTrue(kept > 0 && kept < SIZE);
        assertEquals(3, row(controller.task.tag).status);
        assertEquals(kept, row(controller.task.tag).downloadedSize);

        controller.resume();
        waitFor(() -> events.contains("finish b.bin"));

        // Resuming must send exactly one Range request that starts at the kept length, e.g.
        // "bytes=100000-" if the first half was kept, and the joined file must equal the whole
        // buffer.
        assertEquals(1, ranges.size());
        assertEquals("bytes=" + kept + "-", ranges.get(0));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(5, row(controller.task.tag).status);
    }

    @Test
    public void aTaskCutOffByTheProcessEndingIsRestoredPausedAndContinues() throws Exception {
        // The state the table and the folder are left in when the app dies while loading.
        DownloadRecord record = new DownloadRecord();
        record.tag = url("/files/c.bin") + "_1";
        record.url = url("/files/c.bin");
        record.folder = folder.getPath();
        record.fileName = "c.bin";
        record.filePath = new File(folder, "c.bin").getPath();
        record.status = 2;
        record.downloadedSize = 1000;
        record.totalSize = SIZE;
        TaskDatabase.getInstance().insert(record);
        // The folder may not exist yet in this test's data directory, so it is created before the
        // 1,000-byte partial file is written.
        folder.mkdirs();
        Files.write(new File(folder, "c.bin").toPath(), java.util.Arrays.copyOf(content, 1000));

        // saveTasks rebuilds controllers from the given rows. The row stored with status 2 comes
        // back with status 3, and resume continues from byte 1000.
        List<DownloadController> restored = DownloadQueue.saveTasks(
                TaskDatabase.getInstance().query(null, "tag=?", new String[]{record.tag}, null, null, null, null));

        DownloadController controller = restored.get(0);
        assertEquals(3, controller.task.status);
        controller.resume();
        // The restored controller was not given this test's listener, so completion is read from
        // the stored row instead of from events.
        waitFor(() -> row(record.tag).status == 5);
        assertEquals("bytes=1000-", ranges.get(0));
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "c.bin").toPath()));
    }
}
