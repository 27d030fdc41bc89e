/*
 * Checks that ThumbnailCache keeps a separate thumbnail for each finished tab, shrunk by 0.75 when
 * no screen width is known. Each tab is a web view whose getThumbnail returns a bitmap of a chosen
 * size; loadThumbnail is called for both tabs, and awaitThumbnail polls the cache, draining the
 * looper, until each entry appears. tearDown clears the shared cache after every test.
 */
package thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.webviewlib.CustomWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @After
    public void tearDown() {
        // The cache is one shared instance, so it is cleared to keep entries from reaching later
        // tests.
        ThumbnailCache.getInstance().clearCache();
    }

    /**
     * A tab whose page finished at url. The renderer cannot draw under Robolectric, so the tab
     * hands out a picture of the given size as the one it kept when the page finished.
     */
    private static CustomWebView finishedTab(Activity activity, String url, int width, int height) {
        // One bitmap is made per tab and returned on every getThumbnail call.
        final Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        CustomWebView tab = new CustomWebView(activity) {
            @Override
            public Bitmap getThumbnail() {
                return picture;
            }
        };
        tab.loadUrl(url);
        return tab;
    }

    private static Bitmap awaitThumbnail(CustomWebView tab) throws InterruptedException {
        // Polls up to 200 rounds of 10 ms real time, draining the main looper each round, and
        // returns null if no thumbnail appears by then.
        for (int i = 0; i < 200 && ThumbnailCache.getInstance().getThumbnailFor(null, tab) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ThumbnailCache.getInstance().getThumbnailFor(null, tab);
    }

    @Test
    public void keepsAFinishedPagesThumbnailPerTab() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebView first = finishedTab(activity, "https://example.com/a", 200, 300);
        CustomWebView second = finishedTab(activity, "https://example.com/b", 400, 200);
        // Nothing is cached for a tab before loadThumbnail has run for it.
        assertNull(ThumbnailCache.getInstance().getThumbnailFor(null, first));

        ThumbnailCache.getInstance().loadThumbnail(null, first, false);
        ThumbnailCache.getInstance().loadThumbnail(null, second, false);

        // Each tab keeps its own picture, shrunk by 0.75 when no screen width is known.
        Bitmap firstThumbnail = awaitThumbnail(first);
        Bitmap secondThumbnail = awaitThumbnail(second);
        assertNotNull(firstThumbnail);
        assertNotNull(secondThumbnail);
        // 200 x 300 times 0.75 gives 150 x 225, and 400 x 200 gives 300 x 150, so each tab got its
        // own picture.
        assertEquals(150, firstThumbnail.getWidth());
        assertEquals(225, firstThumbnail.getHeight());
        assertEquals(300, secondThumbnail.getWidth());
        assertEquals(150, secondThumbnail.getHeight());
    }
}
