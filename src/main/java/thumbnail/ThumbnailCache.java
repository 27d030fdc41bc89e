/*
 * Keeps tab thumbnails in a process-wide LRU cache bounded by an eighth of the maximum heap and
 * measured in bitmap bytes. loadThumbnail returns at once on a cache hit. Otherwise it captures a
 * bitmap on the calling thread, then a background task shrinks it, re-decodes it as RGB_565 and
 * stores it, and the callback tells the fragment to refresh its cover. Keys come from
 * thumbnailKey, so all tabs on the home or error page share one entry, and getThumbnailFor reads
 * what loadThumbnail wrote.
 */
package thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.LruCache;

import com.android.webviewlib.CustomWebView;

import java.io.ByteArrayOutputStream;

import app.browser.tabs.DeckTabFragment;
import app.browser.ui.AppState;
import app.browser.ui.TabInfo;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;

import util.AppConfig;
import app.util.DisplayUtils;

public class ThumbnailCache {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThumbnailCache sInstance = null;
    private LruCache<String, Bitmap> mLruCache;

    private ThumbnailCache() {
        createCache();
    }

    public static ThumbnailCache getInstance() {
        if (sInstance == null) {
            synchronized (ThumbnailCache.class) {
                if (sInstance == null) {
                    sInstance = new ThumbnailCache();
                }
            }
        }
        return sInstance;
    }

    private void createCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // A 256 MB heap limit gives a budget of 32 MB, which sizeOf spends in bytes.
        int cacheSize = (int) (maxMemory / 8);
        AppConfig.log("WanKaiLog", "Thumbnail LruCache size = " + ((float) cacheSize / (1024 * 1024)) + "M");
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int bitmapSize(String key, Bitmap value) {
                // Row bytes times height: a 1080×1920 ARGB_8888 bitmap costs 4320 × 1920 =
                // 8,294,400 bytes.
                return value.getRowBytes() * value.getHeight();
            }

            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }
        };
    }

    private static Bitmap shrinkBitmap(Bitmap origin, int width) {
        try {
            if (origin != null) {
                if (!origin.isRecycled()) {
                    int w = origin.getWidth();
                    int h = origin.getHeight();
                    Matrix matrix = new Matrix();
                    // A width of 0 is read as 1920, giving 0.75; the scale is capped at 1, so a
                    // 1080-wide screen keeps full size while a 2880-wide one halves each side.
                    float scale = 1440f / (width == 0 ? 1920 : width);
                    float minScale = Math.min(1, scale);
                    matrix.postScale(minScale, minScale);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap newBmp = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, false);
                    // The PNG round trip lets the decode switch to RGB_565, which uses 2 bytes per
                    // pixel instead of 4 and has no alpha; a null, recycled or failing input
                    // yields null, which putThumbnail ignores.
                    newBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    byte[] data = out.toByteArray();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeByteArray(data, 0, out.size(), opts);
                }
            }
        } catch (Exception e) {
            AppConfig.log("WanKaiLog", "shrink thumbnail error.");
        }
        return null;
    }

    private void putThumbnail(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mLruCache.put(key, bitmap);
            AppConfig.log("WanKaiLog", "处理后的缩略图大小 = " + (bitmap.getRowBytes() * bitmap.getHeight()) / (1024.0 * 1024) + "M");
        }
    }

    public void clearCache() {
        if (mLruCache != null && mLruCache.size() > 0) {
            mLruCache.evictAll();
        }
    }

    public Bitmap getThumbnail(String key) {
        if (key != null) {
            return mLruCache.get(key);
        }
        return null;
    }

    // 与加载缩略图key一致
    public Bitmap getThumbnailFor(TabInfo tabInfo, CustomWebView webView) {
        return getInstance().getThumbnail(thumbnailKey(webView));
    }

    /** "home_page" or "error_page", each shared by every tab showing that page, else the tab's own key. */
    private static String thumbnailKey(CustomWebView webView) {
        return webView.isHomePage() ? "home_page" : webView.isErrorPage() ? "error_page" : String.valueOf(webView.hashCode());
    }


    public void loadThumbnail(DeckTabFragment deckTabFragment, CustomWebView webView, boolean changeCover) {
        String token = thumbnailKey(webView);
        Bitmap bitmap = getThumbnail(token);
        if (bitmap != null) {
            if (changeCover) deckTabFragment.onShown();
            return;
        }
        TabInfo tabItemInfo = AppState.getInstance().getCurrentTab();
        if (webView.isHomePage()) {
            // Home and error captures come from the current tab's views, not from webView; with no
            // current tab the bitmap is null and the background step stores nothing.
            bitmap = tabItemInfo != null ? tabItemInfo.getHomePageView().captureBitmap() : null;
            token = "home_page";
        } else if (webView.isErrorPage()) {
            bitmap = tabItemInfo != null ? tabItemInfo.getErrorView().captureBitmap() : null;
            token = "error_page";
        } else {
            bitmap = webView.getThumbnail();
            token = String.valueOf(webView.hashCode());
        }
        // token is reassigned above, so the anonymous task needs this final copy.
        final String key = token;
        TaskBuilder.of(deckTabFragment).background(new TaskBody<DeckTabFragment, Bitmap, Void>() {
            public Void run(DeckTabFragment param, TaskContext paramMapTaskEnv, Bitmap... values) {
                Bitmap bitmap = ThumbnailCache.getInstance().getThumbnail(key);
                // Checked again because another load for the same key may have filled the cache
                // after the first lookup.
                if (bitmap != null) return null;
                if (values[0] != null && !values[0].isRecycled()) {
                    AppConfig.log("WanKaiLog", "处理前的缩略图大小 = " + (values[0].getRowBytes() * values[0].getHeight()) / (1024.0 * 1024) + "M");
                    // The value is the screen width in pixels, passed as shrinkBitmap's width; a
                    // null fragment gives 0, which shrinkBitmap treats as 1920.
                    int densityDpi = param != null ? DisplayUtils.getScreenWidth(param.getContext()) : 0;
                    Bitmap newBitmap = shrinkBitmap(values[0], densityDpi);
                    ThumbnailCache.getInstance().putThumbnail(key, newBitmap);
                }
                return null;
            }
        }).callback(new TaskCallback<DeckTabFragment, Void>() {
            public void onResult(DeckTabFragment param, Void bitmap) {
                // Runs whether or not a thumbnail was stored, and skips a detached fragment.
                if (changeCover && param != null && !param.isDetached()) param.onShown();
            }
        }).execute(bitmap);
    }
}
