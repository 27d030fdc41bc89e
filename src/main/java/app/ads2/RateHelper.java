/*
 * Shows the in-app review flow when a ReviewInfo has been preloaded, and otherwise falls back to
 * the app's own rate dialog through AdPolicy. preloadReviewInfo must run before launchRateFlow for
 * the review path to be taken. It creates the ReviewManager once and fills reviewInfo
 * asynchronously. After a launch, reviewInfo is cleared, and because reviewManager stays set,
 * later launches take the fallback path.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import adconfig.AdPolicy;

import util.AppConfig;
import util.PackageUtils;

public class RateHelper {
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    /**
     * The fallback dialog is shown only when the review flow finished within 1500 ms of elapsed
     * time. For example, 900 ms shows it and 2000 ms does not. The activity is finished in both
     * cases.
     */
    private static void onReviewFlowDone(long startTime, boolean showDialog, Activity activity, @NonNull Task<Void> task) {
        if (AppConfig.debugMode) {
            Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow succeed:" + task.isSuccessful());
        }
        long time = SystemClock.elapsedRealtime() - startTime;
        if (time < 1500) {
            if (showDialog) {
                AdPrefs.setRateAdEnabled(true);
                AdPolicy.showRateDialog();
            } else if (AdPrefs.isRateAdEnabled()) {
                AdPolicy.showRateDialog();
            }
        }
        PackageUtils.finishIfNeeded(activity);
    }

    public void launchRateFlow(Activity activity, boolean showDialog) {
        if (reviewManager == null || reviewInfo == null) {
            if (showDialog) {
                AdPrefs.setRateAdEnabled(true);
                AdPolicy.showRateDialog();
            } else if (AdPrefs.isRateAdEnabled()) {
                AdPolicy.showRateDialog();
            }
            PackageUtils.finishIfNeeded(activity);
        } else {
            // Cleared before the launch. Only showDialog or a later setRateAdEnabled(true) turns
            // the fallback on again.
            AdPrefs.setRateAdEnabled(false);
            final long startTime = SystemClock.elapsedRealtime();
            com.google.android.gms.tasks.Task<Void> runnable = reviewManager.launchReviewFlow(activity, reviewInfo);
            if (AppConfig.debugMode) {
                Log.e("GoogleRateHelper", "preloadReviewInfo launchReviewFlow:");
            }
            runnable.addOnCompleteListener(t -> onReviewFlowDone(startTime, showDialog, activity, t));
            reviewInfo = null;
        }

    }

    private void onReviewInfoLoaded(@NonNull Task<ReviewInfo> task) {
        if (AppConfig.debugMode) {
            Log.e("GoogleRateHelper", "preloadReviewInfo onComplete succeed:" + task.isSuccessful());
        }
        // On failure reviewInfo stays null, so launchRateFlow takes the fallback path.
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
        }
    }

    public void preloadReviewInfo(Context context) {
        if (reviewManager == null) {
            reviewInfo = null;
            reviewManager = ReviewManagerFactory.create(context);
            com.google.android.gms.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(this::onReviewInfoLoaded);
        }


    }
}
