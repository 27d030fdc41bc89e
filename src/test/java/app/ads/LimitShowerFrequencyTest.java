package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import advert.ClassifyInterval;
import ads.AdManager;
import app.ads2.AdPrefs;
import gift.GiftVersion;
import util.AppContextHolder;

/**
 * LimitShower asks for an interstitial only once its shared check count reaches the limit: 1 before
 * the server's config is stored, then that config's interval for the place, and never while the
 * place's interstitial flag is off or ads are off.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitShowerFrequencyTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AdManager.setAdsEnabled(true);
        LimitShower.resetCounters();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void applyConfig(int mainInterval, int flags) {
        GiftVersion version = new GiftVersion();
        version.addClassifyInterval(new ClassifyInterval("home", mainInterval, 0, flags, ""));
        AdPrefs.applyConfig(version);
    }

    @Test
    public void firstTimeLimitIsOneCheck() {
        LimitShower shower = new LimitShower(activity, "home");
        assertFalse(shower.isRequestAllowed("home"));
        shower.showAd(AdManager.getInstance(), "home");
        assertTrue(shower.isRequestAllowed("home"));
    }

    @Test
    public void serverIntervalDecidesOnceStored() {
        applyConfig(3, 1);
        LimitShower shower = new LimitShower(activity, "home");
        for (int i = 0; i < 3; i++) {
            assertFalse("check " + i, shower.isRequestAllowed("home"));
            shower.showAd(AdManager.getInstance(), "home");
        }
        assertTrue(shower.isRequestAllowed("home"));

        // An ad opening starts the count again.
        shower.onAdOpened();
        assertFalse(shower.isRequestAllowed("home"));
    }

    @Test
    public void interstitialFlagOffOrAdsOffNeverAsk() {
        applyConfig(1, 0);
        LimitShower shower = new LimitShower(activity, "home");
        shower.showAd(AdManager.getInstance(), "home");
        assertFalse(shower.isRequestAllowed("home"));

        applyConfig(1, 1);
        assertTrue(shower.isRequestAllowed("home"));
        AdManager.setAdsEnabled(false);
        assertFalse(shower.isRequestAllowed("home"));
    }
}
