/*
 * Builds and styles a dialog window from a set of overridable hooks that subclasses change to get
 * their own look. onAttach keeps the host as a BaseActivity and records whether its configuration
 * counts as a tablet. onViewCreated runs onWindowReady, passes the view through decorateView and
 * paints a theme-dependent background on the result. onStart writes gravity, size, dim, soft input
 * mode and animation into the window attributes and clears the window's own background. A
 * configuration change resizes the window only when the tablet flag flips. show and showNow do
 * nothing once the fragment manager has saved its state.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.ijoysoftlib.base.BaseActivity;

import app.resids.DrawableIds;
import app.resids.StyleIds;
import app.settings.ThemeManager;
import app.util.DisplayUtils;
import app.util.StatusBarUtils;
import app.util.ThemeUtils;
import util.ViewUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, which throws ClassCastException if the host is not a BaseActivity;
     * configureLayoutParams, getBackgroundDrawable and getDialogWidth read it, so they need the
     * fragment to be attached first.
     */
    protected BaseActivity activity;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Taken from the configuration in onAttach and refreshed in onConfigurationChanged; comparing
     * it with the new value is what decides whether the window gets resized.
     */
    protected boolean isTablet;
    /**
     * Starts true, becomes false in onCreate and onViewCreated, and becomes true again in
     * onDestroyView.
     */
    private boolean viewDestroyed = true;

    protected int getAnimationStyle() {
        return StyleIds.dialogAnimation;
    }

    /**
     * One switch behind three choices: bottom gravity instead of center, full width instead of a
     * screen ratio, and the bottom-sheet background drawables.
     */
    protected boolean isBottomSheet() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    public boolean isLightNavigationBar() {
        return ThemeUtils.isLightColor(getNavigationBarColor());
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    protected boolean isLightStatusBar() {
        return ThemeUtils.isLightColor(getStatusBarColor());
    }

    /**
     * When true, getTheme returns StyleIds.dialogTheme and applyStatusBarStyle styles the status
     * and navigation bars; when false, both keep the framework behaviour.
     */
    protected boolean isCustomWindow() {
        return false;
    }

    /**
     * The default re-runs onWindowReady, so a subclass that builds its window state there gets it
     * rebuilt after a tablet switch.
     */
    protected void onThemeChanged(boolean isTablet) {
        onWindowReady();
    }

    /**
     * Does nothing while there is no dialog or window yet; otherwise it hands both to
     * applyStatusBarStyle.
     */
    public void applyWindowParams() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                applyStatusBarStyle(dialog, window);
            }
        }
    }

    /**
     * Changes the given params in place, so the caller must pass them back with setAttributes;
     * onStart does this. horizontalMargin is reset to 0 so that only the width decides how the
     * window sits horizontally.
     */
    protected void configureLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = getGravity();
        Configuration configuration = this.activity.getResources().getConfiguration();
        layoutParams.width = getDialogWidth(configuration);
        layoutParams.height = getDialogHeight(configuration);
        layoutParams.horizontalMargin = 0.0f;
        layoutParams.dimAmount = getDimAmount();
        int softInputMode = getSoftInputMode();
        // -1 is the "keep" value from getSoftInputMode, so the window's existing soft input mode
        // stays unless a subclass returns a real mode.
        if (softInputMode != -1) {
            layoutParams.softInputMode = softInputMode;
        }
        layoutParams.windowAnimations = getAnimationStyle();
    }

    protected void onWindowReady() {
    }

    protected void applyStatusBarStyle(Dialog dialog, Window window) {
        if (isCustomWindow()) {
            // Both colors default to 0, which is fully transparent, and both light-bar flags come
            // from those colors unless a subclass overrides them.
            StatusBarUtils.setupWindowBars(window, isLightStatusBar(), getStatusBarColor(), isTransparentStatusBar(), isLightNavigationBar(), getNavigationBarColor());
        }
    }

    @Override
    public int getTheme() {
        // A custom window replaces the Holo theme set in onCreate with the app dialog theme.
        int dialogStyleIndex = isCustomWindow() ? StyleIds.dialogTheme : super.getTheme();
        return dialogStyleIndex;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after super, by which point the dialog normally exists, so the bar styling reaches
        // its window; if there is still no dialog, nothing is done.
        applyWindowParams();
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach so that the field is set before any framework callback
        // that super may start.
        this.activity = (BaseActivity) context;
        super.onAttach(context);
        this.isTablet = DisplayUtils.isTablet(this.activity.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean isTablet = DisplayUtils.isTablet(configuration);
        // Resizes only when the tablet flag changes. A rotation that stays on the same side of the
        // tablet test keeps the old width and height.
        if (this.isTablet != isTablet) {
            this.isTablet = isTablet;
            WindowManager.LayoutParams attributes;
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    attributes = window.getAttributes();
                    if (attributes != null) {
                        // Only width and height are recomputed here; gravity, dim and animation
                        // stay as onStart wrote them.
                        attributes.width = getDialogWidth(configuration);
                        attributes.height = getDialogHeight(configuration);
                        window.setAttributes(attributes);
                    }
                }
            }
            onThemeChanged(isTablet);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, which drops the framework title area so that
        // the inflated view supplies all the content.
        setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        setCancelable(true);
        this.viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        this.viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // super runs first and the framework handles the dismissal; then the optional listener is
        // told.
        super.onDismiss(dialogInterface);
        DialogInterface.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // This is written again on every onStart, so values from the hooks are applied
                    // each time the dialog becomes visible, not only the first time.
                    configureLayoutParams(attributes);
                    window.setAttributes(attributes);
                    // A transparent window background leaves all of the visible shape to the
                    // drawable that applyBackground puts on the content view.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.viewDestroyed = false;
        // onWindowReady runs before decoration, so state it sets up is already there when
        // decorateView and getBackgroundDrawable run.
        onWindowReady();
        // The background goes on whatever decorateView returns, which may be a wrapper rather than
        // the inflated view.
        applyBackground(decorateView(view));
        super.onViewCreated(view, bundle);
    }

    protected void applyBackground(View view) {
        ViewUtils.setBackground(view, getBackgroundDrawable());
    }

    /**
     * Chooses one of four drawables: for example, a bottom sheet in night mode gives
     * bottomDialogBackgroundDark, and a centered dialog in day mode gives dialogBackgroundLight.
     */
    protected Drawable getBackgroundDrawable() {
        int backgroundRes;
        BaseActivity baseActivity;
        if (isBottomSheet()) {
            baseActivity = this.activity;
            if (ThemeManager.getInstance().isNightMode()) {
                backgroundRes = DrawableIds.bottomDialogBackgroundDark;
            } else {
                backgroundRes = DrawableIds.bottomDialogBackgroundLight;
            }
        } else {
            baseActivity = this.activity;
            if (ThemeManager.getInstance().isNightMode()) {
                backgroundRes = DrawableIds.dialogBackgroundDark;
            } else {
                backgroundRes = DrawableIds.dialogBackgroundLight;
            }
        }
        return ContextCompat.getDrawable(baseActivity, backgroundRes);
    }

    protected View decorateView(View view) {
        return view;
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        // show and showNow do nothing once the manager's state is saved, so callers cannot
        // assume the fragment was added.
        if (!fragmentManager.isStateSaved()) {
            super.show(fragmentManager, str);
        }
    }

    @Override
    public void showNow(FragmentManager fragmentManager, String str) {
        if (!fragmentManager.isStateSaved()) {
            super.showNow(fragmentManager, str);
        }
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getGravity() {
        // 80 is Gravity.BOTTOM and 17 is Gravity.CENTER.
        return isBottomSheet() ? 80 : 17;
    }

    protected int getDialogHeight(Configuration configuration) {
        // -2 is LayoutParams.WRAP_CONTENT, so by default the height follows the content.
        return -2;
    }

    public int getNavigationBarColor() {
        return 0;
    }

    protected int getSoftInputMode() {
        // -1 tells configureLayoutParams to leave the soft input mode unchanged.
        return -1;
    }

    protected int getStatusBarColor() {
        return 0;
    }

    protected int getDialogWidth(Configuration configuration) {
        if (isBottomSheet()) {
            // -1 is LayoutParams.MATCH_PARENT, so bottom sheets span the full width.
            return -1;
        }
        // Other dialogs take a 0.9 share of the screen width through DisplayUtils.
        return DisplayUtils.getScreenWidthByRatio(this.activity, 0.9f);
    }
}
