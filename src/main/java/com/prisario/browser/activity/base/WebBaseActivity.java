package com.prisario.browser.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.ijoysoftlib.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.settings.ThemeManager;
import app.util.StatusBarUtils;
import helper.PermissionHelper;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: interceptCreate (true stops
 * creation), applyWindowStyle, the layout of getLayoutId, initView, applyTheme, onContentCreated.
 * A theme change repaints the screen through reloadTheme, and runtime permission results reach
 * onPermissionsGranted / onPermissionsDenied.
 */
public abstract class WebBaseActivity extends BaseActivity implements ThemeManager.ThemeListener {

    /** The root of the layout set from getLayoutId. */
    protected View rootView;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (interceptCreate()) {
            return;
        }
        applyWindowStyle();
        setContentView(getLayoutId());
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        initView(savedInstanceState);
        ThemeManager.getInstance().addListener(this);
        applyTheme();
        onContentCreated();
        if (isPermissionNeeded()) {
            PermissionHelper.requestPermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(timeReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /** Returns true when the screen has finished or handed over before its layout is set. */
    public boolean interceptCreate() {
        return false;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    public void onContentCreated() {
    }

    /** Paints the screen in the current theme: the root gets getBackgroundColor. */
    public void applyTheme() {
        if (rootView != null) {
            rootView.setBackgroundColor(getBackgroundColor());
        }
        refreshSystemUi();
    }

    public int getBackgroundColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }

    /** Called after applyTheme when the theme changes; screens repaint their own parts here. */
    public void refreshTheme() {
    }

    public void reloadTheme() {
        applyTheme();
        refreshTheme();
    }

    @Override
    public void onThemeChanged() {
        reloadTheme();
    }

    /** The main screen answers true: it is the screen the app starts on and returns to. */
    protected boolean isRootActivity() {
        return false;
    }

    protected boolean isStatusBarTranslucent() {
        return false;
    }

    protected boolean isNavBarTranslucent() {
        return false;
    }

    /** Lays out the system bars before the layout is set. */
    public void applyWindowStyle() {
        if (isStatusBarTranslucent()) {
            StatusBarUtils.setTranslucentStatusBar(this);
        }
        if (isNavBarTranslucent()) {
            StatusBarUtils.setNavBarTranslucent(this, true, 0);
        }
    }

    /** Colours the status bar after the theme: light icons in night mode, dark ones by day. */
    public void refreshSystemUi() {
        if (!isStatusBarTranslucent()) {
            boolean night = ThemeManager.getInstance().isNightMode();
            StatusBarUtils.setStatusBarColor(this, ThemeManager.getInstance().getToolbarColor(), !night);
        }
    }

    public void setFullScreen(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Screens that need the storage permission as soon as they open answer true. */
    public boolean isPermissionNeeded() {
        return false;
    }

    /** Shows or hides a view (VISIBLE or GONE). */
    public void setVisibleStatus(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Called when the page state (loading, title, navigation) of the shown tab changes. */
    public void onPageStateChanged() {
    }

    /** Called each minute while the screen is shown, for screens that follow the night schedule. */
    public void onTimeChanged() {
    }

    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }
}
