/*
 * Runs the real MainActivity on a page and fakes a long press on an image whose source is a data:
 * URL. The test picks download from the image menu, confirms, and waits until the download store
 * reports a finished record. The RendererWebView shadow answers the href request by sending the
 * message straight back, and findButton locates the confirm button by its text. setUp resets
 * download state and grants the storage permission, and tearDown closes what DownloadTestSupport
 * opened.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.browser.ui.AppState;
import app.config.DownloadConfig;
import app.download.DownloadDao;
import app.download.DownloadTestSupport;
import app.model.DownloadRecord;
import weblib.ToastMessages;

/** An inline (data:) image long-pressed in a page and saved from the image menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = ImageActionHandlerTest.RendererWebView.class)
public class ImageActionHandlerTest {

    /** Answers requestFocusNodeHref as the renderer does: by sending the message back. */
    @Implements(WebView.class)
    public static class RendererWebView extends ShadowWebView {
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            // Nothing is added to the message's data here; only the reply itself is delivered.
            hrefMsg.sendToTarget();
        }
    }

    @After
    public void tearDown() {
        DownloadTestSupport.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshStart();
        // Granted before the activity is launched, so the save runs with the storage permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text. It returns the
     * first match in child order, or null when none matches.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLongPressedDataImageIsSavedIntoTheDownloadFolder() throws Exception {
        // A short byte array is base64-encoded with NO_WRAP so the data: URL has no line breaks;
        // the saved file must hold exactly these bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String image = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        MainActivity main = DownloadTestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
        // Idling the main looper for a simulated second lets the launch and first page load settle
        // before the current web view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CustomWebView page = AppState.getInstance().getCurrentWebView();
        // The hit test makes the next long press look as if it landed on an image, with the data:
        // URL as its extra.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));

        // The long press on the page.
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        // Idling delivers the message the shadow sent, after which the image menu is the latest
        // alert dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The image menu: open, copy link, share, download.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog's button is found among the latest dialog's views by the text of
        // ToastMessages.dialogTitle.
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findButton(ask, main.getString(ToastMessages.dialogTitle)).performClick();

        // The download completes asynchronously, so each pass sleeps 10 ms and idles the main
        // looper until a finished record appears, failing after 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (DownloadDao.queryFinished(false).isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<?> finished = DownloadDao.queryFinished(false);
        DownloadRecord saved = (DownloadRecord) finished.get(0);
        // The record's path must be the configured download folder joined with its file name, and
        // the name must end in .png, matching the image/png type of the data: URL.
        assertEquals(new File(DownloadConfig.getInstance().getFolder(), saved.fileName).getPath(), saved.filePath);
        assertTrue(saved.fileName.endsWith(".png"));
        assertArrayEquals(png, Files.readAllBytes(new File(saved.filePath).toPath()));
    }
}
