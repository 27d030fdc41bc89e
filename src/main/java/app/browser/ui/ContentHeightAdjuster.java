/*
 * Sizes the fragment content container and its first child to the activity's toolbar height minus
 * 62 dp, and also minus the status bar height unless the full screen preference is set. The
 * lifecycle, theme and click methods have empty bodies.
 */
package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.MainActivity;

import app.browser.AppPreferences;
import app.resids.ViewIds;

import app.util.DensityUtils;

public class ContentHeightAdjuster implements View.OnClickListener {

    private final MainActivity activity;

    private final View root;

    private ViewGroup contentView;

    private boolean adjusted = false;

    public ContentHeightAdjuster(final MainActivity activity, View contentView) {
        this.activity = activity;
        this.root = contentView;
        bindViews();
    }

    private void bindViews() {
        contentView = (ViewGroup) root.findViewById(ViewIds.fragmentContent);
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public void onDestroyed() {
    }

    /** The container holds no view of its own to theme; the home page themes the whole tree. */
    public void applyTheme() {
    }

    /**
     * Example: a toolbarHeight of 1500 px at density 3 gives 1500 − 186 = 1314. A 72 px status bar
     * then leaves 1242, which is set on both views and returned. The container needs a first child
     * that already has layout params.
     */
    public int adjustHeight() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // A container without params gets match-parent width (-1) before its height is set.
        if (params == null)
            params = new ViewGroup.LayoutParams(-1, 0);
        int h = activity.toolbarHeight - DensityUtils.dp2px(activity, 62.0f);
        // The status bar takes space unless the app runs full screen
        if (!AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false))
            h -= BaseActivity.getStatusBarHeight(activity);
        params.height = h;
        contentView.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = contentView.getChildAt(0).getLayoutParams();
        params2.height = h;
        contentView.getChildAt(0).setLayoutParams(params2);
        return h;
    }

    @Override
    public void onClick(View v) {
    }
}
