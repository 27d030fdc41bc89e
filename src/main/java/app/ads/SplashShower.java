/*
 * Runs the splash ad step, preferring an app-open ad and falling back to the enter interstitial
 * through AdShower. A shown ad gets a listener and a 3-second timeout; opening cancels the
 * timeout. Closing, timing out or having no ad all run the caller's callback and then
 * scheduleFinish. scheduleFinish finishes the splash at once, or after 3 seconds when an app-open
 * ad was shown. finishTask runs at most once.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.prisario.adv.request.RequestBuilder;

import app.ads.agent.AdAgentListener;
import app.ads.agent.AdObject;
import app.ads.agent.AgentHelper;

import ads.AdManager;

import adconfig.AdPolicy;

import app.util.L;
import app.util.ToastUtil;

public class SplashShower extends AdShower {
    private final Activity activity;
    /**
     * Main-looper handler. Both the ad timeout and the delayed finish are posted here, so
     * removeCallbacks can cancel either one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable callback;
    private AdObject adResult;
    private boolean enabled = true;

    /**
     * Set only on the app-open path. It makes scheduleFinish delay finishing instead of finishing
     * at once.
     */
    private boolean adShown = false;

    /**
     * Guards finishTask so the host is finished at most once, whichever of the timeout, the close
     * or the delayed post reaches it first.
     */
    private boolean finishRequested = false;

    /**
     * 激活页关闭
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (finishRequested || activity == null) {
                return;
            }
            finishRequested = true;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    };
    /**
     * 定时器:当广告加载超时，就关闭欢迎页
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (adResult != null) {
                // Detaching the listener keeps a later close of this ad from running the callback
                // a second time.
                adResult.removeListener(adListener);
            }
            if (callback != null) {
                callback.run();
            }
            scheduleFinish();
        }
    };
    /**
     * 广告事件监听
     */
    private final AdAgentListener adListener = new AdAgentListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdVisibilityChanged(boolean show) {
        }

        @Override
        public void onAdClosed() {
            handler.removeCallbacks(timeoutTask);
            if (callback != null) {
                callback.run();
            }
            scheduleFinish();
        }

        // 只要开始展示广告,就删除定时器
        @Override
        public void onAdOpened() {
            handler.removeCallbacks(timeoutTask);
        }
    };

    public SplashShower(Activity activity) {
        this.activity = activity;
        placeKey = "enter_interstitial_ad";
    }

    private void scheduleFinish() {
        if (!enabled) {
            return;
        }
        if (adShown) {
            // In strict builds, the host already finishing or destroyed before finishTask has run
            // is treated as an error.
            if (L.isStrict && !finishRequested && (activity.isFinishing() || activity.isDestroyed())) {
                throw new IllegalStateException("WelcomeActivity can not be finished when starting MainActivity!");
            }
            // Removing first leaves at most one pending finish if scheduleFinish runs more than
            // once.
            handler.removeCallbacks(finishTask);
            handler.postDelayed(finishTask, 3000);
        } else {
            finishTask.run();
        }
    }

    /**
     * 优先show开屏广告
     *
     * @param adManager 广告管理
     * @param key       广告位
     */
    @Override
    public void showAd(AdManager adManager, String key) {
        if (!AdPolicy.isAppOpenBlocked() && AgentHelper.canShowAppOpen(activity)) {
            AdObject adObject = adManager.getAd("ADMOB_APP_OPEN", "enter_app_open_ad");
            if (L.isDebug) {
                Log.v("AdvManager", "Get enter open ad: " + adObject);
            }
            if (adObject != null) {
                adShown = true;
                handleAd(adObject, true);
                return;
            }
            // No app-open ad is ready: request one for later and fall through to the interstitial
            // path.
            adManager.preload("ADMOB_APP_OPEN");
        }
        super.showAd(adManager, key);
    }

    @Override
    public boolean isRequestAllowed(String key) {
        // Also requires the splash window to have focus and be visible. When it does not, the ad
        // is null and handleAd takes the timeout path at once.
        return RequestBuilder.isPlaceAllowed(key, placeKey)
                && activity.hasWindowFocus()
                && activity.getWindow().getDecorView().getWindowVisibility() == View.VISIBLE;
    }

    @Override
    public void handleAd(AdObject interstitialAd, boolean show) {
        if (L.isDebug) {
            ToastUtil.showText(activity, "L.isDebug=true,日志打印未关闭");
        }


        AdPolicy.recordEnter(activity);
        if (interstitialAd == null) {
            // No ad: run the timeout path immediately, which runs the callback and finishes.
            timeoutTask.run();
        } else {
            adResult = interstitialAd;
            AdPolicy.setSplashAdShowing(true);
            interstitialAd.addListener(adListener);
            interstitialAd.show(activity);
            // If the ad has not opened within 3 seconds, timeoutTask abandons it; onAdOpened
            // cancels this post.
            handler.postDelayed(timeoutTask, 3000);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SplashShower setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SplashShower setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

}
