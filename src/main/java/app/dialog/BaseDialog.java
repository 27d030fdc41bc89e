/*
 * Base class for full-screen dialogs that wrap a subclass layout in a shared frame with a close
 * button and a day or night background. Subclasses supply getLayoutId and bindContent and call
 * setupContent. The first setupContent call builds the frame and, in immersive mode, configures
 * the system bars; later calls only drop the old child and inflate a fresh one. show applies
 * transparent, full-size window attributes after the dialog appears.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.resids.DrawableIds;
import app.resources.ExtraResourceIds;
import app.res.value.IdRes;
import app.res.value.LayoutRes;

import app.ads.policy.AdSlot;

import app.util.StatusBarUtils;
import util.ViewUtils;

public abstract class BaseDialog extends Dialog {

    protected final AdSlot config;
    protected FrameLayout contentFrame;
    protected View contentView;

    public BaseDialog(Context context, AdSlot config) {
        // config is read inside the super call, so a null config throws before the field is
        // assigned.
        super(context, config.isImmersive() ? ExtraResourceIds.immersiveTheme : ExtraResourceIds.defaultTheme);
        this.config = config;
    }

    protected abstract int getLayoutId();

    protected abstract void bindContent(View view);

    /**
     * These flags are passed to setupSystemBars; a subclass overrides this method to change them,
     * and the default is 0.
     */
    protected int getBarFlags() {
        return 0;
    }

    // Builds the shared frame once, then swaps in a fresh copy of the subclass layout
    protected final void setupContent() {
        if (this.contentView == null) {
            this.contentView = getLayoutInflater().inflate(LayoutRes.dialogBaseLayout, null);
            // The close button's handler dismisses the dialog.
            this.contentView.findViewById(IdRes.closeButtonId).setOnClickListener(v -> BaseDialog.this.onCloseClick(v));
            this.contentFrame = this.contentView.findViewById(IdRes.contentFrameId);
            ViewUtils.applyInsets(this.contentFrame, true);
            this.contentFrame.setBackgroundResource(this.config.isNightMode() ? DrawableIds.dialogBackgroundNight : DrawableIds.dialogBackgroundDay);
            setContentView(this.contentView, new ViewGroup.LayoutParams(-1, -1));
            if (this.config.isImmersive()) {
                Window window = getWindow();
                if (window != null) {
                    // System bars are set up only in immersive mode and only on the first build;
                    // one argument is the inverse of the night-mode flag.
                    StatusBarUtils.setupSystemBars(window, false, 0, true, !this.config.isNightMode(), getBarFlags());
                }
            }
        } else {
            // On a repeat call the frame is emptied so that exactly one subclass child remains
            // inside it.
            this.contentFrame.removeAllViews();
        }
        View child = getLayoutInflater().inflate(getLayoutId(), null);
        // The child fills the frame's width (-1) and wraps its content's height (-2). bindContent
        // then runs on this new child.
        this.contentFrame.addView(child, new FrameLayout.LayoutParams(-1, -2));
        bindContent(child);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    protected void applyWindowStyle(Window window) {
        // ColorDrawable(0) is fully transparent, so only the frame's own background is visible.
        // The window is made full size in both directions, the area behind it is dimmed by 0.6,
        // and a window animation of 0 turns off the window's animation.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = -1;
        attrs.height = -1;
        attrs.horizontalMargin = 0.0f;
        attrs.dimAmount = 0.6f;
        attrs.windowAnimations = 0;
        window.setAttributes(attrs);
    }

    @Override
    public void show() {
        // The window style is reapplied after every show, not just the first one.
        super.show();
        if (getWindow() != null) {
            applyWindowStyle(getWindow());
        }
    }
}
