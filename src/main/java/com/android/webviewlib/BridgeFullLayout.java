package com.android.webviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The root layout of the browser screen. It applies the screen brightness its callback gives
 * to the activity's window whenever the window comes up or regains focus, so the brightness
 * chosen in the app holds over the system setting.
 */
public class BridgeFullLayout extends FrameLayout {

    public interface OnBrightnessCallback {
        /** The brightness in percent (0 to 100), or a negative value to follow the system. */
        float getBrightness();
    }

    private OnBrightnessCallback brightnessCallback;

    public BridgeFullLayout(Context context) {
        super(context);
    }

    public BridgeFullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeFullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBrightnessCallback(OnBrightnessCallback callback) {
        this.brightnessCallback = callback;
        applyBrightness();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBrightness();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            applyBrightness();
        }
    }

    private void applyBrightness() {
        Activity activity = findActivity(getContext());
        if (brightnessCallback == null || activity == null) {
            return;
        }
        float brightness = brightnessCallback.getBrightness();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01F, Math.min(brightness / 100.0F, 1.0F));
        activity.getWindow().setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
