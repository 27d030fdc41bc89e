package app.ads.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * With the ad service stand-in, a load never brings an ad: the agent's listeners hear the ad is not
 * visible, so whatever waits on the ad can go on without it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAgentNoServiceTest {

    private final List<String> events = new ArrayList<>();

    private final AdAgentListener recorder = new AdAgentListener() {
        @Override
        public void onAdVisibilityChanged(boolean visibility) {
            events.add("visible:" + visibility);
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }
    };

    private void assertLoadReportsFailure(AdObject agent) {
        agent.addListener(recorder);
        agent.load();
        // The failure is posted to the main thread, not reported inside load().
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("visible:false"), events);
        assertFalse(agent.isVisible());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(agent.show(activity));
    }

    @Test
    public void rewardedLoadReportsFailureToListener() {
        Context context = RuntimeEnvironment.getApplication();
        assertLoadReportsFailure(new RewardedAdAgent(context, "unit", "place"));
    }

    @Test
    public void rewardedInterstitialLoadReportsFailureToListener() {
        Context context = RuntimeEnvironment.getApplication();
        assertLoadReportsFailure(new RewardedInterstitialAdAgent(context, "unit", "place"));
    }
}
