/*
 * Shows a bottom-anchored AlertDialog that offers to open the system's default-apps settings. The
 * constructor builds the content through createView, creates the dialog and, when a window exists,
 * styles its dim, background, animation, bars and container background. show opens the dialog and
 * then calls updateLayout, which fills the screen with the window and sizes the inner container
 * for the orientation. In onClick, taps on the container are ignored, the settings button
 * dismisses and launches the settings screen, and every other click, including the full-screen
 * root around the sheet, just dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.browser.BrowserUtils2;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import util.AppConfig;
import app.util.DensityUtils;
import app.util.StatusBarUtils;

public class DefaultAppsDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Context context;
    private View dialogContainer;
    /**
     * Container height from the layout, captured at inflation before updateLayout changes it, so
     * portrait can go back to it.
     */
    private int layoutHeight;
    private final AlertDialog dialog;
    private View rootView;
    private final Window window;

    public DefaultAppsDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme);
        builder.setView(createView());
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(this);
        this.window = this.dialog.getWindow();
        if (this.window != null) {
            // A light 0.18 dim behind the sheet.
            this.window.setDimAmount(0.18f);
            this.window.setBackgroundDrawable(new ColorDrawable(0));
            this.window.setWindowAnimations(StyleIds.dialogAnimation);
            StatusBarUtils.initWindowBars(this.window);
            // The light-navigation-bar flag is the opposite of night mode (true ^ isNightMode).
            StatusBarUtils.setNavigationBar(this.window, ThemeManager.getInstance().getNavigationBarColor(), true ^ ThemeManager.getInstance().isNightMode());
            // Sits inside the window null check, so with no window the container keeps the
            // background from the layout.
            this.dialogContainer.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.bottomDialogBackgroundDark : DrawableIds.bottomDialogBackgroundLight);
        }
    }

    private View createView() {
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.dialogDefaultApps, null);
        this.dialogContainer = this.rootView.findViewById(ViewIds.dialogContainer);
        this.layoutHeight = this.dialogContainer.getLayoutParams().height;
        bindViews(this.rootView);
        applyTheme();
        return this.rootView;
    }

    private void bindViews(View view) {
        // The root covers the whole window once updateLayout sets MATCH_PARENT, so a tap outside
        // the sheet lands here and dismisses.
        this.rootView.setOnClickListener(this);
        // Giving the container its own listener makes it consume taps inside the sheet, so they
        // never reach the root's dismiss path.
        this.dialogContainer.setOnClickListener(this);
        TextView negativeButton = (TextView) view.findViewById(ViewIds.cancelButton);
        negativeButton.setOnClickListener(this);
        BrowserUtils2.styleNegativeButton(negativeButton);
        TextView positiveButton = (TextView) view.findViewById(ViewIds.settingsButton);
        positiveButton.setOnClickListener(this);
        BrowserUtils2.stylePositiveButton(positiveButton);
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(this.rootView);
    }

    public void updateLayout(Configuration configuration) {
        if (this.window != null) {
            WindowManager.LayoutParams attributes = this.window.getAttributes();
            // The window is stretched to the full screen and anchored at the bottom; the visible
            // size comes from the container below.
            attributes.gravity = Gravity.BOTTOM;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.window.setAttributes(attributes);
            ViewGroup.LayoutParams params = this.dialogContainer.getLayoutParams();
            // In landscape the sheet is fixed at 218 dp tall (436 px at density 2.0) with a
            // dimension width. Portrait spans the full width and keeps the layout height.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = DensityUtils.dpToPx(this.context, 218.0f);
                params.width = this.context.getResources().getDimensionPixelOffset(DimenIds.dialogLandscapeWidth);
            } else {
                params.height = this.layoutHeight;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            this.dialogContainer.setLayoutParams(params);
        }
    }

    public void show() {
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
            // Sizing is applied after show(), so these attributes are set on the window once it is
            // displayed.
            updateLayout(this.context.getResources().getConfiguration());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.dialogContainer) {
            return;
        }
        // Covers cancel and every other id except settings, such as the root view.
        if (id == ViewIds.cancelButton || id != ViewIds.settingsButton) {
            this.dialog.dismiss();
            return;
        }
        // Dismissed before the launch, so the dialog closes even if the launch fails.
        this.dialog.dismiss();
        try {
            this.context.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
        } catch (Exception e) {
            AppConfig.logWithTag("JohnDoeLog", "Default apps settings not exist");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
