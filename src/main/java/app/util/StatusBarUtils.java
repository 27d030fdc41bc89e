package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours of the status and navigation bars, light (dark-icon) bar appearance, and layouts that
 * draw behind a transparent status bar.
 */
public final class StatusBarUtils {

    private static final int LAYOUT_BEHIND_STATUS_BAR =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private StatusBarUtils() {
    }

    /**
     * Lets the window paint the system bar backgrounds itself, so that the bar colours set
     * afterwards show; the translucent bar flags are cleared.
     */
    public static void initWindowBars(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void resetStatusBar(Window window) {
        initWindowBars(window);
    }

    public static void setupWindow(Window window) {
        initWindowBars(window);
    }

    public static void init(Activity activity) {
        initWindowBars(activity.getWindow());
    }

    /** The status bar becomes transparent and the window's content is laid out behind it. */
    public static void makeTransparent(Window window) {
        initWindowBars(window);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | LAYOUT_BEHIND_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void applyTransparent(Activity activity) {
        makeTransparent(activity.getWindow());
    }

    public static void setTranslucentStatusBar(Activity activity) {
        makeTransparent(activity.getWindow());
    }

    /** Sets the status bar colour; light asks for dark status bar icons (API 23+). */
    public static void setStatusBarColor(Window window, int color, boolean light) {
        window.setStatusBarColor(color);
        setLightStatusBar(window, light);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        setStatusBarColor(activity.getWindow(), color, light);
    }

    public static void applyStatusBar(Window window, int color, boolean light) {
        setStatusBarColor(window, color, light);
    }

    public static void setStatusBar(Activity activity, boolean light, int color) {
        setStatusBarColor(activity.getWindow(), color, light);
    }

    /** Dark status bar icons when light is true, light icons otherwise (API 23+). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    /** Sets the navigation bar colour; light asks for dark navigation bar icons (API 26+). */
    public static void setNavigationBar(Window window, int color, boolean light) {
        window.setNavigationBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    public static void setNavigationBar(Activity activity, int color, boolean light) {
        setNavigationBar(activity.getWindow(), color, light);
    }

    /**
     * With translucent, the content is laid out behind the navigation bar, which gets the given
     * colour; without it, the content stops above the bar again.
     */
    public static void setNavBarTranslucent(Activity activity, boolean translucent, int color) {
        Window window = activity.getWindow();
        initWindowBars(window);
        if (translucent) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        } else {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, false);
        }
        window.setNavigationBarColor(color);
    }

    /**
     * Both bars at once. With transparentStatusBar the content is also laid out behind the
     * status bar.
     */
    public static void setupWindowBars(Window window, boolean lightStatusBar, int statusBarColor,
                                       boolean transparentStatusBar, boolean lightNavigationBar,
                                       int navigationBarColor) {
        if (transparentStatusBar) {
            makeTransparent(window);
        } else {
            initWindowBars(window);
        }
        setStatusBarColor(window, statusBarColor, lightStatusBar);
        setNavigationBar(window, navigationBarColor, lightNavigationBar);
    }

    public static void setupSystemBars(Window window, boolean lightStatusBar, int statusBarColor,
                                       boolean transparentStatusBar, boolean lightNavigationBar,
                                       int navigationBarColor) {
        setupWindowBars(window, lightStatusBar, statusBarColor, transparentStatusBar, lightNavigationBar, navigationBarColor);
    }

    public static void setupStatusBar(Activity activity, boolean lightStatusBar, int statusBarColor,
                                      boolean transparentStatusBar, boolean lightNavigationBar,
                                      int navigationBarColor) {
        setupWindowBars(activity.getWindow(), lightStatusBar, statusBarColor, transparentStatusBar, lightNavigationBar, navigationBarColor);
    }

    /** Makes a placeholder view exactly as tall as the status bar. */
    public static void applyStatusBarHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getStatusBarHeight(view.getContext());
        view.setLayoutParams(params);
    }

    public static void fitStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    /** Adds the status bar height to the view's top padding, for a layout drawn behind the bar. */
    public static void applyStatusBarInset(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    private static void setUiFlag(Window window, int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
