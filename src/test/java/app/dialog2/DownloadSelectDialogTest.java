/*
 * Drives the page's link list end to end. MainActivity opens a page from a local HttpServer, and
 * two sub-resource requests are passed to the web view client's shouldInterceptRequest so the page
 * records them. The list is then opened through the tabs button, the more item and the link list
 * item. The clip row's play icon starts VideoPlayActivity on the clip URL. The picture row's
 * download text downloads one file. The action text followed by the bottom bar brings the finished
 * count to two. The server answers every path with the path itself as the body, so each saved
 * file's bytes show which URL it came from.
 */
package app.dialog2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.VideoPlayActivity;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.browser.ui.AppState;
import app.config.DownloadConfig;
import app.download.DownloadDao;
import app.download.DownloadManager2;
import app.download.DownloadTestSupport;
import app.resids.ViewIds;

/** The page's link list, opened from the more panel over resources a page loaded from a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DownloadSelectDialogTest {
    /**
     * Bound to port 0 in setUp; url reads back the port the system actually gave.
     */
    private HttpServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshStart();
        // Storage permission is granted up front so no permission prompt interrupts the download
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 asks for any free port, and backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Test state is closed before the server stops.
        DownloadTestSupport.closeAll();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A resource request as the renderer makes it while loading the page. */
    private static WebResourceRequest request(String url) {
        // Describes a plain GET with no headers, no redirect and no user gesture, as a page's own
        // image or video load would look.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                // False marks a resource inside the page rather than the page itself.
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private RecyclerView openLinkList() {
        // Tabs button, then the more item, then the link list item; after each dialog click the
        // main looper is idled so the next dialog is showing before getLatestDialog reads it.
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.moreItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.linkList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(ViewIds.recyclerView);
        // Under Robolectric the RecyclerView gets no layout pass by itself; measuring and laying
        // it out at exactly 480 by 1000 makes it bind its rows so getChildAt returns them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1000);
        // One row for each intercepted resource, in the order they were passed in: picture first,
        // clip second.
        assertEquals(2, rows.getChildCount());
        return rows;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Downloads run off the main thread, so the loop sleeps to let them progress and idles the
        // main looper to deliver their posted updates, giving up after ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aVideoPlaysAndOneLinkThenTheSelectedLinksAreDownloaded() throws Exception {
        main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url("/page.html"))));
        // One simulated second lets the page load and the web view become the current one before
        // requests are passed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CustomWebView page = AppState.getInstance().getCurrentWebView();
        page.getCustomWebViewClient().shouldInterceptRequest(page, request(url("/pic.png")));
        page.getCustomWebViewClient().shouldInterceptRequest(page, request(url("/clip.mp4")));

        RecyclerView rows = openLinkList();
        // Row 1 is the clip, the second request passed in.
        rows.getChildAt(1).findViewById(ViewIds.playIcon).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the player is launched from it by hand.
        VideoPlayActivity player = DownloadTestSupport.launch(VideoPlayActivity.class, play);
        assertEquals(url("/clip.mp4"), shadowOf((CustomWebView) player.findViewById(ViewIds.webView)).getLastLoadedUrl());

        // The list is opened again for each step; openLinkList repeats the whole open sequence and
        // the row count check.
        rows = openLinkList();
        rows.getChildAt(0).findViewById(ViewIds.downloadText).performClick();
        // The picture download has to finish before the next step, so the later count of 2 comes
        // from a second file.
        waitFor(() -> DownloadDao.queryFinished(false).size() == 1);

        openLinkList();
        Dialog links = ShadowDialog.getLatestDialog();
        links.findViewById(ViewIds.actionText).performClick();
        links.findViewById(ViewIds.bottomBar).performClick();
        waitFor(() -> DownloadDao.queryFinished(false).size() == 2);

        // Both bodies equal their request paths, so each file holds what its own URL served.
        File folder = new File(DownloadConfig.getInstance().getFolder());
        assertArrayEquals("/pic.png".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "pic.png").toPath()));
        assertArrayEquals("/clip.mp4".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
    }
}
