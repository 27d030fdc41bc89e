package app.ads.exit;

import android.app.Activity;

import ads.AdManager;
import app.ads.agent.AbstractAdAgentListener;
import app.ads.agent.AdObject;
import app.ads.policy.AdSlot;

/**
 * Shows the exit ad when one has loaded, and runs done once it closes; with no ad, done runs at
 * once, so the exit always completes.
 */
public final class ExitAdShower {

    private static final String EXIT_AD_KEY = "exit_interstitial_ad";

    private ExitAdShower() {
    }

    /**
     * @param afterPrompt true when a prompt was already put up on this exit: no ad follows it
     */
    public static void show(Activity activity, AdSlot slot, final Runnable done, boolean afterPrompt) {
        AdObject ad = afterPrompt ? null : AdManager.getInstance().getAd(EXIT_AD_KEY, EXIT_AD_KEY);
        if (ad == null) {
            done.run();
            return;
        }
        AbstractAdAgentListener closeListener = new AbstractAdAgentListener() {
            @Override
            public void onAdVisibilityChanged(boolean visible) {
            }

            @Override
            public void onAdClosed() {
                ad.removeListener(this);
                done.run();
            }
        };
        ad.addListener(closeListener);
        if (!ad.show(activity)) {
            ad.removeListener(closeListener);
            done.run();
        }
    }
}
