// Stand-in for the Google Mobile Ads SDK, which is not available here: it loads no ads.
package com.google.android.gms.ads;

/** Plays the video of an ad; there is never one here. */
public final class VideoController {
    public void pause() {
    }
}
