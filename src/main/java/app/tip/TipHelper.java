package app.tip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import app.settings.ThemeManager;
import events.WallpaperEvent;

/**
 * The day/night switch transition: the screen as it looked before the switch is laid over the
 * window and fades out while the new mode paints underneath.
 */
public final class TipHelper {

    private TipHelper() {
    }

    /**
     * Call before switching the mode. When the fade ends, ThemeManager's animating flag is cleared
     * and a WallpaperEvent tells MainActivity to show its wallpaper again. If the window has not
     * been laid out yet, the cover is the old mode's plain background colour instead of a snapshot.
     */
    public static void showTransition(Activity activity, long duration, boolean night) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView cover = new ImageView(activity);
        Bitmap snapshot = null;
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            snapshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(snapshot));
            cover.setImageBitmap(snapshot);
        } else {
            // Switching to night leaves the day background behind, and the other way round.
            cover.setBackgroundColor(night ? 0xFFFFFFFF : 0xFF171B21);
        }
        // Swallows touches while the old screen is still on top.
        cover.setClickable(true);
        decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Bitmap bitmap = snapshot;
        cover.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                decor.removeView(cover);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                ThemeManager.getInstance().setAnimating(false);
                EventBus.getDefault().post(new WallpaperEvent());
            }
        });
    }

    public static void showThemeTransition(Activity activity, long duration, boolean night) {
        showTransition(activity, duration, night);
    }

    public static void showModeTip(Activity activity, long duration, boolean night) {
        showTransition(activity, duration, night);
    }

    public static void showTip(Activity activity, long duration, boolean night) {
        showTransition(activity, duration, night);
    }
}
