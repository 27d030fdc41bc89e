/*
 * Checks that the remove-ads screen shows the monthly and lifetime prices, and that ads, purchase
 * availability and the member panel change only once the billing server has approved a purchase.
 * setUp points the context holder at the test application, resets the billing server, queries
 * products and drains the looper so prices are loaded before the screen opens, then turns ads on
 * so each test starts with them enabled.
 */
package com.prisario.lock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdManager;
import billing.BillingManager;
import billing.BillingServer;
import net.fast.web.browser.R;
import util.AppContextHolder;
import vip.VipHelper;

/**
 * The remove-ads screen lists both products; ads stay on until the billing stand-in reports a
 * purchase, which a test's own approval alone makes possible.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BillingServer.resetForTest();
        // The product reply arrives on the main looper, so idle must follow before the screen can
        // read the prices.
        BillingManager.getInstance().queryProducts();
        idle();
        AdManager.setAdsEnabled(true);
    }

    /** The billing service answers on the main looper. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseTurnsAdsOffOnlyWhenBillingReportsIt() {
        RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        idle();
        // Both labels must show the prices the billing server reported for the two products.
        assertEquals("$1.99", ((TextView) activity.findViewById(R.id.month_price_text)).getText().toString());
        assertEquals("$9.99", ((TextView) activity.findViewById(R.id.permanently_price_text)).getText().toString());
        assertTrue(AdManager.isAdsEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.vip_member_layout).getVisibility());

        // Without an approved purchase the flow ends unpaid.
        activity.findViewById(R.id.purchase_continue).performClick();
        // Drains the billing reply to the unapproved purchase before the checks, so ads stay on
        // only because no purchase was reported.
        idle();
        assertTrue(AdManager.isAdsEnabled());
        assertTrue(VipHelper.isPurchaseEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.vip_member_layout).getVisibility());

        // Approval is given for the product id, and only the second tap on continue can then
        // complete a purchase.
        BillingServer.approvePurchaseForTest("applockeras_lifetime_vip");
        activity.findViewById(R.id.purchase_continue).performClick();
        idle();
        // All three results change together after the approved purchase: ads off, purchase no
        // longer offered, member panel shown.
        assertFalse(AdManager.isAdsEnabled());
        assertFalse(VipHelper.isPurchaseEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_member_layout).getVisibility());
    }
}
