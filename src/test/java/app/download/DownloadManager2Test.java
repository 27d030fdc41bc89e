/*
 * Runs DownloadManager2 against a local server that always returns the same short text. A
 * notes.txt already in the download folder forces the new file to be saved as "notes (1).txt".
 * TaskUpdatedEvent posts are collected through the EventBus registration made in setUp and removed
 * in tearDown, and the test waits for the first one. It then checks status, name, mime type and
 * bytes, reloads tasks and checks the status is kept. Finally it removes the task, after which
 * findTask, findController and the file are all gone.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okserver.model.ProgressExtra1;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.DownloadConfig;
import app.db.TaskDatabase;
import app.event.TaskUpdatedEvent;
import app.model.DownloadRecord;
import app.store.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    private static final byte[] CONTENT = "hello from the local server\n".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * Events may arrive on a download thread while the test thread polls, so a list that tolerates
     * that is used.
     */
    private final List<DownloadRecord> finished = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // TaskDatabase, DownloadManager2 and DownloadConfig are all reset so no task from an
        // earlier test is found.
        StoreTestSupport.freshSingletons(TaskDatabase.class, DownloadManager2.class, DownloadConfig.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, CONTENT.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CONTENT);
            }
        });
        server.start();
        // Unregistering in tearDown keeps later tests' events away from this finished instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onUpdated(TaskUpdatedEvent event) {
        finished.add(event.task);
    }

    @Test
    public void aLinkIsDownloadedUnderAUniqueNameIntoTheDownloadFolderAndCanBeRemoved() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt";
        File folder = new File(DownloadConfig.getInstance().getFolder());
        // A one-byte file already using the name, so the download must choose another.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        DownloadManager2.getInstance().resumeTasks();

        DownloadManager2.getInstance().startDownload(url, "notes.txt", "text/plain");
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls with a ten-second deadline, idling the main looper so main-thread posts are
        // delivered.
        while (finished.isEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        DownloadRecord task = finished.get(0);
        // Status 5 is the finished value.
        assertEquals(5, task.status);
        // notes.txt was taken, so " (1)" goes before the extension.
        assertEquals("notes (1).txt", task.fileName);
        assertEquals("text/plain", ((ProgressExtra1) task.extra).mMimeType);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(folder, "notes (1).txt").toPath()));
        // After reloading the task list, the task is found again by its URL and is still finished.
        DownloadManager2.getInstance().reloadTasks();
        assertEquals(5, DownloadManager2.getInstance().findTask(url).status);

        DownloadManager2.getInstance().removeTask(DownloadManager2.getInstance().findTask(url));
        assertNull(DownloadManager2.getInstance().findTask(url));
        assertNull(DownloadManager2.getInstance().findController(task.tag));
        assertFalse(new File(folder, "notes (1).txt").exists());
    }
}
