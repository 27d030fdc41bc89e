/*
 * Shows the ad-removal purchase screen, offering a monthly subscription and a lifetime option, and
 * switches to a member layout once either is owned. initView binds the views, replays the products
 * BillingManager already holds through billingListener, asks for a fresh product query and
 * registers the same listener, which onDestroy unregisters. Every product report passes through
 * billingListener, which updates the ownership flags, the VIP state, the upgrade header and the
 * price texts for that product. Clicks select an option and start a purchase through
 * BillingManager, and ownership changes reach the screen only through the listener.
 */
package com.prisario.lock.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingListener;
import billing.BillingManager;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;

import ads.AdManager;
import app.browser.ui.AppState;
import app.browser.BrowserUtils2;
import net.fast.web.browser.R;
import policy.PrivacyPolicyConfig;
import app.util.StatusBarUtils;
import vip.VipHelper;

public class RemoveAdsActivity extends WebBaseActivity implements android.view.View.OnClickListener {

    private static final String MONTH_SKU = "applockeras_subs_month";
    private static final String LIFETIME_VIP_SKU = "applockeras_lifetime_vip";

    /**
     * Follows the latest report for the monthly product, so unlike lifetimeVipPurchased it can
     * turn false again.
     */
    private boolean monthlySubscribed;
    private ImageView bgImage;

    private ImageView bgImage2;

    private ViewFlipper subscribeViewFlipper;

    private ViewFlipper permanentViewFlipper;

    private TextView permanentlyPriceText;

    private TextView discountLifeTimeText;

    private View subscribeLayout;

    private View permanentlyLayout;

    private View permanentDiscount;

    private TextView monthlyPurchaseTips;

    private TextView monthPriceText;

    /**
     * True until the first lifetime report with a non-empty price, which then preselects the
     * lifetime option once; after that the user's choice is left alone.
     */
    private boolean lifetimeDefaultPending = true;
    /**
     * Latches: once a report marks the lifetime product purchased, later reports for it are
     * ignored, so it never returns to false while the screen lives.
     */
    private boolean lifetimeVipPurchased;
    private TextView vipTitle1;
    private ImageView vipUpgradeIcon;
    private TextView permanentlyPriceText2;
    private TextView discountLifeTimeText2;
    private View contentContainer;

    private ViewFlipper mainFlipper;

    /**
     * Paints the title text with a horizontal blue-to-purple gradient spanning the view's width.
     * The work is posted so it runs after layout, when getWidth() is known; run earlier, the width
     * could be 0 and the gradient would collapse. CLAMP keeps the end colours beyond the edges.
     */
    private void applyTitleGradient(TextView titleView) {
        titleView.post(() -> {
            android.text.TextPaint paint = titleView.getPaint();
            float[] positions = new float[] {0f, 1f};
            int[] colors = new int[] {0xFF2B80FF, 0xFFAB3DFF};
            paint.setShader(new android.graphics.LinearGradient(
                    0,
                    0,
                    titleView.getWidth(),
                    0,
                    colors,
                    positions,
                    android.graphics.Shader.TileMode.CLAMP));
            titleView.invalidate();
        });
    }

    public static void launch(AppCompatActivity activity) {
        activity.startActivity(new android.content.Intent(activity, RemoveAdsActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_ads;
    }


    public int getStatusBarMode() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtils.setupStatusBar(this, true, Color.TRANSPARENT, true, true, 0);
        // Reset here so the flags reflect only the reports that follow.
        lifetimeDefaultPending = true;
        lifetimeVipPurchased = false;
        monthlySubscribed = false;
        bgImage = findViewById(R.id.bg_image);
        bgImage2 = findViewById(R.id.bg_image_2);
        monthlyPurchaseTips = findViewById(R.id.monthly_purchase_tips);
        monthPriceText = findViewById(R.id.month_price_text);
        permanentlyPriceText = findViewById(R.id.permanently_price_text);
        discountLifeTimeText = findViewById(R.id.discount_life_time_text);
        // Strike-through marks the doubled "original" lifetime price as crossed out.
        discountLifeTimeText.setPaintFlags(discountLifeTimeText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        vipTitle1 = findViewById(R.id.vip_title1);
        vipUpgradeIcon = findViewById(R.id.vip_upgrade_icon);
        permanentlyPriceText2 = findViewById(R.id.permanently_price_text2);
        discountLifeTimeText2 = findViewById(R.id.discount_life_time_text2);
        discountLifeTimeText2.setPaintFlags(discountLifeTimeText2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.update_to_life_time_layout).setSelected(true);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        subscribeLayout.setOnClickListener(this);
        permanentlyLayout = findViewById(R.id.permanently_layout);
        permanentlyLayout.setOnClickListener(this);
        permanentDiscount = findViewById(R.id.permanent_discount);
        findViewById(R.id.close_activity_button).setOnClickListener(this);
        findViewById(R.id.purchase_upgrade).setOnClickListener(this);
        findViewById(R.id.purchase_continue).setOnClickListener(this);
        TextView termOfUsText = findViewById(R.id.term_of_us_text);
        termOfUsText.getPaint().setFlags(termOfUsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termOfUsText.setOnClickListener(this);
        TextView privacyPolicyText = findViewById(R.id.privacy_policy_text);
        privacyPolicyText.getPaint().setFlags(privacyPolicyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.setOnClickListener(this);
        contentContainer = findViewById(R.id.content_container);
        mainFlipper = findViewById(R.id.main_flipper);
        subscribeViewFlipper = findViewById(R.id.subscribe_view_flipper);
        permanentViewFlipper = findViewById(R.id.permanent_view_flipper);
        // Child 1 stays shown until a report with a non-empty price switches each flipper to child
        // 0, the price view.
        subscribeViewFlipper.setDisplayedChild(1);
        permanentViewFlipper.setDisplayedChild(1);
        // Replays the products BillingManager already holds through the listener, so prices and
        // ownership show before the fresh query answers; billingListener is a field assigned at
        // construction, so it already exists here.
        billingListener.onProductUpdated(3, BillingManager.getInstance().getProduct(LIFETIME_VIP_SKU));
        billingListener.onProductUpdated(3, BillingManager.getInstance().getProduct(MONTH_SKU));
        // The query refreshes the products and the registered listener receives the results;
        // onDestroy removes the listener again.
        BillingManager.getInstance().queryProducts();
        BillingManager.getInstance().getListeners().register(billingListener);
        // VipHelper offers no purchase once the billing service has answered an owned product, so
        // that counts as VIP too and the member layout is shown instead of the purchase options.
        updateVipState(monthlySubscribed || lifetimeVipPurchased || !VipHelper.isPurchaseEnabled());
    }

    /**
     * Switches backgrounds and, for VIP, hides the purchase options and shows the member layout
     * with a gradient title. The non-VIP branch only resets the backgrounds and does not restore
     * the purchase layout, so once shown the member layout stays for this screen.
     */
    private void updateVipState(boolean isVip) {
        if (isVip) {
            bgImage.setImageResource(R.drawable.shape_billing_content_bg2);
            bgImage2.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            findViewById(R.id.purchase_layout).setVisibility(android.view.View.GONE);
            findViewById(R.id.vip_member_layout).setVisibility(android.view.View.VISIBLE);
            applyTitleGradient(findViewById(R.id.vip_title2));
        } else {
            bgImage.setImageResource(R.drawable.shape_billing_content_bg1);
            bgImage2.setImageResource(R.drawable.shape_billing_content_image1);
        }
    }


    @Override
    public void onClick(View v) {
        // The two option layouts act as a radio pair: selecting one deselects the other, and the
        // monthly tips show only for the subscription.
        if (v.getId() == R.id.subscribe_layout){
            subscribeLayout.setSelected(true);
            permanentlyLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(android.view.View.VISIBLE);
        }else if (v.getId() == R.id.permanently_layout){
            permanentlyLayout.setSelected(true);
            subscribeLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(android.view.View.INVISIBLE);
        }else if (v.getId() == R.id.close_activity_button){
            onBackPressed();
        }else if (v.getId() == R.id.privacy_policy_text){
            PrivacyPolicyActivity.start(this, new PrivacyPolicyConfig()
                    .setTitle(getString(R.string.privacy_policy_title))
                    .setChineseUrl(BrowserUtils2.getPrivacyPolicyUrlCn())
                    .setUrl(BrowserUtils2.getPrivacyPolicyUrl())
                    .setToolbarBackground(new ColorDrawable(Color.WHITE))
                    .setTitleColor(Color.BLACK)
                    .setStatusBarColor(Color.WHITE)
                    .setStatusBarLight(false)
            );
        }else if (v.getId() == R.id.term_of_us_text){
            PrivacyPolicyActivity.start(this, new PrivacyPolicyConfig()
                            .setAssetFile("Terms.html")
                            .setChineseAssetFile("Terms_cn.html")
                            .setUrl("https://policy.example/applocker/Terms.html")
                            .setChineseUrl("https://policy.example/applocker/Terms_cn.html")
                            .setTitle(getString(R.string.terms_of_us))
                            .setToolbarBackground(new ColorDrawable(Color.WHITE))
                            .setTitleColor(Color.BLACK)
                            .setStatusBarColor(Color.WHITE)
                            .setStatusBarLight(false)
            );
        }else if (v.getId() == R.id.purchase_continue){
            // Buys whichever option is selected. Until the user taps one or a lifetime price
            // preselects it, neither is selected and this does nothing; the monthly purchase is
            // also skipped when the lifetime product is already owned.
            if (subscribeLayout.isSelected()) {
                if (!lifetimeVipPurchased) {
                    BillingManager.getInstance().purchase(this, MONTH_SKU);
                }
            } else if (permanentlyLayout.isSelected()) {
                BillingManager.getInstance().purchase(this, LIFETIME_VIP_SKU);
            }
        }else if (v.getId() == R.id.purchase_upgrade){
            // The upgrade always targets the lifetime product and is skipped once it is owned.
            if (!lifetimeVipPurchased) {
                BillingManager.getInstance().purchase(this, LIFETIME_VIP_SKU);
            }
        }
    }

    /**
     * Handles every product report, both the replays in initView and those from BillingManager. It
     * first updates the ownership flags, then refreshes the VIP state and the header, then the
     * prices of the reported product only.
     */
    private final BillingListener billingListener = (event, product) -> {
        if (MONTH_SKU.equals(product.getProductId())) {
            monthlySubscribed = product.isPurchased();
        } else if (LIFETIME_VIP_SKU.equals(product.getProductId()) && !lifetimeVipPurchased) {
            lifetimeVipPurchased = product.isPurchased();
        }

        boolean isVip = monthlySubscribed || lifetimeVipPurchased;
        // Ads go off only once the billing service reports an owned product.
        if (isVip) {
            // Nothing here turns ads back on, so a later report of no ownership leaves them
            // disabled.
            AdManager.setAdsEnabled(false);
        }
        updateVipState(isVip);

        // The header follows monthly ownership: a subscriber gets flipper child 1 and the ultra
        // upgrade, anyone else child 0 and the pro upgrade.
        if (monthlySubscribed) {
            mainFlipper.setDisplayedChild(1);
            vipUpgradeIcon.setImageResource(R.drawable.vip_ultra);
            vipTitle1.setText(R.string.update_to_ultra);
        } else {
            mainFlipper.setDisplayedChild(0);
            vipUpgradeIcon.setImageResource(R.drawable.ic_vip_pro_3);
            vipTitle1.setText(R.string.update_to_pro);
        }

        if (MONTH_SKU.equals(product.getProductId())) {
            // An empty price leaves the flipper on child 1 but still sets the empty text.
            if (!TextUtils.isEmpty(product.getPrice())) {
                subscribeViewFlipper.setDisplayedChild(0);
            }
            monthPriceText.setText(product.getPrice());
        } else if (LIFETIME_VIP_SKU.equals(product.getProductId())) {
            if (!TextUtils.isEmpty(product.getPrice())) {
                permanentDiscount.setVisibility(View.VISIBLE);
                permanentViewFlipper.setDisplayedChild(0);
                if (lifetimeDefaultPending) {
                    lifetimeDefaultPending = false;
                    permanentlyLayout.setSelected(true);
                    subscribeLayout.setSelected(false);
                    monthlyPurchaseTips.setVisibility(View.INVISIBLE);
                }
            } else {
                // With no price the discount badge is hidden, though the crossed-out price below
                // is still computed and shown from whatever micros the product reports.
                permanentDiscount.setVisibility(View.GONE);
            }
            permanentlyPriceText.setText(product.getPrice());
            permanentlyPriceText2.setText(product.getPrice());
            // Crossed-out "original" price: twice the real price, from micros
            float discountLifeTime = (product.getPriceAmountMicros() / 1000.0f) / 1000 * 2;
            // For 4,990,000 micros: 4,990,000 / 1000 = 4990, then / 1000 = 4.99, times 2 = 9.98,
            // formatted as "9.98" after the currency code, such as USD9.98. String.format uses the
            // default locale, so the decimal separator can be a comma. Any exception hides both
            // crossed-out texts.
            try {
                discountLifeTimeText.setVisibility(View.VISIBLE);
                discountLifeTimeText2.setVisibility(View.VISIBLE);
                String currencyCode = product.getPriceCurrencyCode();
                // A null currency code gives just the number with no prefix.
                String text = (currencyCode == null ? "" : currencyCode) + String.format("%.2f", discountLifeTime);
                discountLifeTimeText.setText(text);
                discountLifeTimeText2.setText(text);
            } catch (Exception e) {
                discountLifeTimeText.setVisibility(View.GONE);
                discountLifeTimeText2.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initView, so BillingManager stops calling back into this
        // finished screen.
        BillingManager.getInstance().getListeners().unregister(billingListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume and focus change, because the full-screen mode can differ between
        // those moments.
        contentContainer.setFitsSystemWindows(!AppState.getInstance().isFullScreen());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        contentContainer.setFitsSystemWindows(!AppState.getInstance().isFullScreen());
    }
}
