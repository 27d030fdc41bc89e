package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The place a screen keeps for a native ad. The ad agent puts the ad's view in it; the listener
 * hears when that view comes or goes. With no ad service in this build it stays empty.
 */
public class NativeAdsContainer extends FrameLayout {

    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeView);
    }

    private OnNativeViewChangedListener listener;
    private NativeAd nativeAd;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the ad in a new native ad view in place of what was held; the listener hears of it. */
    public void setAd(NativeAd ad) {
        nativeAd = ad;
        NativeAdView nativeView = new NativeAdView(getContext());
        nativeView.setNativeAd(ad);
        removeAllViews();
        addView(nativeView);
        if (listener != null) {
            listener.onNativeViewChanged(nativeView);
        }
    }

    /** Pauses the video of the ad shown, as a screen does when it goes to the background. */
    public void pause() {
        MediaContent media = nativeAd == null ? null : nativeAd.getMediaContent();
        if (media != null && media.getVideoController() != null) {
            media.getVideoController().pause();
        }
    }
}
