package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adconfig.AdPolicy;
import ads.AdManager;
import util.AppContextHolder;

/**
 * With no ad available (the ad service stand-in loads none), every shower goes on with its job:
 * the splash opens the main screen and closes, the exit completes, a gated item opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdFlowTest {

    private final List<String> jobs = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AdManager.setAdsEnabled(true);
        AdPolicy.onExit();
        LimitShower.resetCounters();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void splashGoesOnToMainScreenAndCloses() {
        new SplashShower(activity).setCallback(() -> jobs.add("main"))
                .showAd(AdManager.getInstance(), "enter_interstitial_ad");

        assertEquals(List.of("main"), jobs);
        assertTrue(activity.isFinishing());
        assertTrue(AdPolicy.isEnterAdExecuted());
    }

    @Test
    public void exitCompletes() {
        new ExitShower(activity).setCallback(() -> jobs.add("exit"))
                .showAd(AdManager.getInstance(), "exit_interstitial_ad");

        assertEquals(List.of("exit"), jobs);
        // The exit resets the enter state for the next start.
        assertFalse(AdPolicy.isEnterAdExecuted());
    }

    @Test
    public void gatedItemOpensEveryTime() {
        for (int i = 0; i < 3; i++) {
            new LimitShower(activity, "main").setOnFinish(() -> jobs.add("bookmarks"))
                    .showAd(AdManager.getInstance(), "main");
        }

        assertEquals(List.of("bookmarks", "bookmarks", "bookmarks"), jobs);
    }
}
