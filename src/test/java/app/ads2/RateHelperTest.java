package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import adconfig.AdPolicy;
import ads.AdManager;
import app.ads.ExitShower;
import util.AppContextHolder;

/**
 * The rate prompt: once the stored launch count reaches AdPolicy.RATE_PROMPT_LAUNCHES, the exit
 * runs the in-app review flow (a FakeReviewManager stands in for Play), once; before that it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AdManager.setAdsEnabled(true);
        AdPolicy.onExit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeReviewManager fake = new FakeReviewManager(app) {
            @Override
            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                events.add("review");
                return super.launchReviewFlow(a, info);
            }
        };
        RateHelper helper = AdPolicy.getRateHelper();
        set(helper, "reviewManager", fake);
        set(helper, "reviewInfo", fake.requestReviewFlow().getResult());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void exit() {
        new ExitShower(activity).setCallback(() -> events.add("exit"))
                .showAd(AdManager.getInstance(), "exit_interstitial_ad");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewFlowRunsOnExitAfterStoredLaunches() {
        AdPrefs.setAppOpenCount(AdPolicy.RATE_PROMPT_LAUNCHES - 2);
        AdPolicy.recordEnter(activity);
        exit();
        assertEquals(List.of("exit"), events);

        AdPolicy.recordEnter(activity);
        assertTrue(AdPolicy.isExitRecommendEnabled());
        exit();
        assertEquals(List.of("exit", "review", "exit"), events);
        assertTrue(activity.isFinishing());
        // Asked once: the next exit goes straight out.
        assertFalse(AdPrefs.isRateAdEnabled());
        exit();
        assertEquals(List.of("exit", "review", "exit", "exit"), events);
    }
}
