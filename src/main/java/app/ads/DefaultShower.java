/*
 * Shows a fetched interstitial on the host activity and forwards its lifecycle events to an
 * optional listener and to callbacks. When no ad arrived but a show was permitted, it launches a
 * gift screen from the app wall instead, mapping that screen's events onto onAdOpened and
 * onAdClosed. If there is no gift either, it acts as an immediate close: it finishes the host when
 * finishOnClose is set and runs the close callback.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.prisario.adv.request.RequestBuilder;
import com.prisario.adv.listener.GiftDisplayListener;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;

import app.ads.agent.AdAgentListener;
import app.ads.agent.AdObject;

import appwall.AppWallManager;
import appwall.filter.AdRequestParams;

import app.util.L;

public abstract class DefaultShower extends AdShower implements AdAgentListener {
    public Activity activity;
    private Runnable closeCallback;
    private Runnable openCallback;
    private boolean finishOnClose;
    /**
     * Defaults to true, so the gift fallback is tried whenever show is true and the ad is null.
     */
    private boolean showGift = true;
    /**
     * Each callback below forwards to this listener first when it is non-null, then does its own
     * work.
     */
    private AdAgentListener listener;

    public DefaultShower(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
        if (L.isDebug) {
            Log.v("DefaultShower", "onAdUsed");
        }
    }

    @Override
    public void onAdVisibilityChanged(boolean visible) {
        if (listener != null) {
            listener.onAdVisibilityChanged(visible);
        }
        if (L.isDebug) {
            Log.v("DefaultShower", "onAdLoaded:" + visible);
        }
    }

    @Override
    public boolean isRequestAllowed(String key) {
        // Ignores the key and asks the request builder whether type 2 is enabled for placeKey.
        // That is the same type AdShower requires before it casts.
        return RequestBuilder.isTypeEnabled(2, placeKey);
    }

    @Override
    public void handleAd(AdObject interstitialAd, boolean show) {
        if (interstitialAd != null) {
            // Registered before show, so the ad's open and close events reach onAdOpened and
            // onAdClosed below.
            interstitialAd.addListener(this);
            interstitialAd.show(activity);
        } else {
            if (show && showGift) {
                // Queries the gift manager for placeKey. The cast expects queryGifts to return a
                // single GiftEntity or null.
                GiftEntity gift = (GiftEntity) AppWallManager.getInstance().getGiftManager().queryGifts(new AdRequestParams(true, placeKey));
                if (gift != null) {
                    // The gift screen stands in for the ad: shown = opened, closed or failed = closed.
                    GiftDisplayActivity.launch(activity, gift, new ArrayList<GiftEntity>(), new GiftDisplayListener() {
                        @Override
                        public void onDisplayed() {
                            onAdOpened();
                        }

                        @Override
                        public void onDisplayFailed(String reason) {
                            onAdClosed();
                        }

                        @Override
                        public void onClosed() {
                            onAdClosed();
                        }
                    });
                    // Returns without running the close callback here. It runs later through
                    // onAdClosed, when the gift screen closes or fails.
                    return;
                }
            }
            // No ad and no gift: finish the host if configured, then run the close callback, the
            // same steps a closed ad would trigger.
            if (finishOnClose && activity != null) {
                activity.finish();
            }
            if (closeCallback != null) {
                closeCallback.run();
            }
        }
    }

    public boolean isFinishOnClose() {
        return finishOnClose;
    }

    public boolean isShowGift() {
        return showGift;
    }

    public DefaultShower setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
        if (closeCallback != null) {
            closeCallback.run();
        }
        if (L.isDebug) {
            Log.v("DefaultShower", "onAdClosed");
        }
    }

    @Override
    public void onAdOpened() {
        if (listener != null) {
            listener.onAdOpened();
        }
        // With finishOnClose set, the host is finished as soon as the ad or gift screen opens. The
        // close callback still runs later from onAdClosed.
        if (finishOnClose && activity != null) {
            activity.finish();
        }
        if (openCallback != null) {
            openCallback.run();
        }
        if (L.isDebug) {
            Log.v("DefaultShower", "onAdOpened");
        }
    }
}
