package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.App;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adconfig.AdPolicy;
import ads.AdManager;
import app.ads2.AdPrefs;
import app.resids.ViewIds;
import appwall.AppWallManager;
import request.WallServer;

/**
 * The ad gates of the main screen run the app's own showers with the ad service stand-in (no ad
 * ever loads): a gated item opens; once the interval count is reached a gift from the wall is
 * shown first; the exit shows the rate prompt once the launch count allows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AdGatesTest {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.gift";

    @Before
    public void setUp() {
        AdManager.setAdsEnabled(true);
        AdPolicy.onExit();
        LimitShower.resetCounters();
    }

    @After
    public void tearDown() {
        WallServer.setGiftsForTest(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static MainActivity launchMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static void tapMenuItem(MainActivity main, int item) {
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void gatedItemOpensWithNoAdToShow() {
        MainActivity main = launchMain();
        // Opening the menu and the item are gated: the first check is under the first-time
        // limit, the later ones ask for an ad and find none.
        for (int i = 0; i < 2; i++) {
            tapMenuItem(main, ViewIds.bookmarkItem);
            assertEquals(BookmarkActivity.class.getName(), nextScreen(main));
        }
    }

    @Test
    public void onceTheCountIsReachedAGiftShowsFirstAndTheItemOpensAfterItCloses() throws Exception {
        WallServer.setGiftsForTest(List.of(new GiftEntity("com.example.gift", "Gift", "Gift title",
                "A gift app", null, null, null, null, STORE_URL)));
        AppWallManager.getInstance().getGiftLoader().checkUpdate();
        // The wall loads on a background thread and answers on the main looper.
        for (int i = 0; i < 250 && !AppWallManager.getInstance().hasGiftAvailable(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivity main = launchMain();
        // Opening the main menu is the first gated action, under the first-time limit; the
        // gated item after it reaches the count.
        tapMenuItem(main, ViewIds.bookmarkItem);
        Intent giftIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftDisplayActivity.class.getName(), giftIntent.getComponent().getClassName());
        assertEquals(null, nextScreen(main));
        GiftDisplayActivity gift = Robolectric.buildActivity(GiftDisplayActivity.class, giftIntent).setup().get();
        assertEquals("Gift title", ((TextView) gift.findViewById(ViewIds.gift_title)).getText().toString());

        // A tap on the gift closes its screen and opens its store page; the item opens then.
        gift.findViewById(ViewIds.gift_install).performClick();
        assertTrue(gift.isFinishing());
        assertEquals(STORE_URL, shadowOf(main).getNextStartedActivity().getDataString());
        idle();
        assertEquals(BookmarkActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void aClosedMainScreenNoLongerHearsOfNewGifts() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity closed = Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy().get();
        MainActivity open = launchMain();
        WallServer.setGiftsForTest(List.of(new GiftEntity("com.example.weather", "Weather", "Weather",
                "A weather app", null, null, null, null, STORE_URL)));
        AppWallManager.getInstance().getGiftLoader().checkUpdate();
        for (int i = 0; i < 250 && open.weatherGifts == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, open.weatherGifts.size());
        assertEquals(null, closed.weatherGifts);
        // Installed, the gift is no longer offered to the tests after this one.
        AppWallManager.getInstance().getGiftLoader().onInstallStateChanged("com.example.weather", true);
    }

    @Test
    public void exitOnceTheLaunchCountAllowsShowsTheRatePromptThenCloses() throws Exception {
        List<String> events = new ArrayList<>();
        FakeReviewManager fake = new FakeReviewManager(RuntimeEnvironment.getApplication()) {
            @Override
            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                events.add("review");
                return super.launchReviewFlow(a, info);
            }
        };
        set(AdPolicy.getRateHelper(), "reviewManager", fake);
        set(AdPolicy.getRateHelper(), "reviewInfo", fake.requestReviewFlow().getResult());
        AdPrefs.setRateAdEnabled(true);
        AdPrefs.setAppOpenCount(AdPolicy.RATE_PROMPT_LAUNCHES);

        MainActivity main = launchMain();
        tapMenuItem(main, ViewIds.exitItem);
        assertEquals(List.of("review"), events);
        assertTrue(main.isFinishing());
        // Asked once: the next exit goes straight out.
        assertFalse(AdPrefs.isRateAdEnabled());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
