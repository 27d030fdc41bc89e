// Stand-in for the Google Mobile Ads SDK, which is not available here: it loads no ads.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned; no reward is ever granted here. */
public interface RewardItem {
}
