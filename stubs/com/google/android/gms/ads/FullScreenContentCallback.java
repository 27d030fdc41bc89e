// Stand-in for the Google Mobile Ads SDK, which is not available here: it loads no ads.
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad while shown; all empty by default. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
