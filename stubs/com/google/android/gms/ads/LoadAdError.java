// Stand-in for the Google Mobile Ads SDK, which is not available here: it loads no ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** The error every load reports, since no ad service is present. */
public class LoadAdError extends AdError {
    /** Code of the failure reported when no ad service is present. */
    public static final int NO_AD_SERVICE = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noAdService() {
        return new LoadAdError(NO_AD_SERVICE, "No ad loaded: no ad service is present");
    }

    /** Posts the no-ad-service failure to the given sink later on the main thread, as a load would finish. */
    public static void postNoAdService(Consumer<LoadAdError> sink) {
        new Handler(Looper.getMainLooper()).post(() -> sink.accept(noAdService()));
    }
}
