package com.prisario.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ads.AdManager;
import app.ads.DefaultShower;
import app.resids.ViewIds;
import appwall.AppWallManager;
import request.WallServer;
import util.AppContextHolder;

/**
 * Gifts handed to the wall's server stand-in: with no ad to show, a gated item shows the gift
 * screen instead, and a tap on the gift opens its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftDisplayActivityTest {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.gift";

    @Before
    public void setUp() throws InterruptedException {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AdManager.setAdsEnabled(true);
        WallServer.setGiftsForTest(List.of(new GiftEntity("com.example.gift", "Gift", "Gift title",
                "A gift app", null, null, null, null, STORE_URL)));
        AppWallManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        AppWallManager.getInstance().getGiftLoader().checkUpdate();
        // The wall loads on a background thread and answers on the main looper.
        for (int i = 0; i < 250 && !AppWallManager.getInstance().hasGiftAvailable(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        WallServer.setGiftsForTest(null);
    }

    @Test
    public void giftScreenShowsGiftAndTapOpensStorePage() {
        assertTrue(AppWallManager.getInstance().hasGiftAvailable());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DefaultShower(host) {
        }.showAd(AdManager.getInstance(), "main");

        Intent giftIntent = shadowOf(host).getNextStartedActivity();
        assertNotNull(giftIntent);
        assertEquals(GiftDisplayActivity.class.getName(), giftIntent.getComponent().getClassName());
        GiftDisplayActivity screen = Robolectric.buildActivity(GiftDisplayActivity.class, giftIntent).setup().get();
        assertEquals("Gift title", ((TextView) screen.findViewById(ViewIds.gift_title)).getText().toString());

        screen.findViewById(ViewIds.gift_install).performClick();
        assertTrue(screen.isFinishing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_URL, store.getDataString());
    }
}
