/*
 * Turns horizontal flings into back and forward navigation through AppState, while a stored
 * preference has the feature enabled.
 */
package app.browser;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisario.browser.activity.MainActivity;

import app.browser.ui.AppState;
import app.store.PrefsManager;
import config.BrowserConfig;
import app.util.DisplayUtils;

//侧滑手势
public class SideSlipGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final int screenWidth;
    private final MainActivity activity;
    private int swipeThreshold;

    public SideSlipGestureListener(MainActivity activity) {
        this.screenWidth = DisplayUtils.getScreenWidth(activity);
        // One fifteenth of the screen width, e.g. 72 px on a 1080 px screen.
        this.swipeThreshold = (int) (screenWidth / 15.0F);
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The preference is read on every fling, so toggling prisario_side_slip_back_forward takes
        // effect at once; its default comes from BrowserConfig.
        if (PrefsManager.getInstance().getBoolean("prisario_side_slip_back_forward",
                BrowserConfig.getInstance().getDefaults().sideSlipBackForward)) {
            float deltaY = e2.getY() - e1.getY();
            float deltaX = e2.getX() - e1.getX();
            // A fling counts only when horizontal travel exceeds vertical and both the distance
            // and the horizontal speed exceed 100. A leftward fling (negative deltaX) goes
            // forward; a rightward one goes back.
            if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 100 && Math.abs(velocityX) > 100) {
                if (deltaX < 0) {
                    AppState.getInstance().goForward();
                } else {
                    AppState.getInstance().goBack();
                }
            }
        }
        // Returns the base result, which is false for SimpleOnGestureListener, so the fling is not
        // reported as consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
