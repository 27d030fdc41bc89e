/*
 * Shows a subscription help screen with three title rows that each expand or collapse their
 * description, plus two buttons that both open RemoveAdsActivity. onResume shows exactly one of
 * those buttons, chosen by VipHelper.isPurchaseEnabled().
 */
package com.prisario.lock.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import net.fast.web.browser.R;
import app.settings.ThemeManager;
import app.util.DisplayUtils;
import com.lb.library.DrawableUtil;
import util.ViewUtils;
import vip.VipHelper;

public class SubscriptionManagerActivity extends WebBaseActivity implements android.view.View.OnClickListener {

    private Toolbar toolbar;

    private View subscribeButton;

    private View vipButton;

    private TextView title1;

    private TextView title2;

    private TextView title3;

    private TextView describe1;

    private TextView describe2;

    private TextView describe3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        subscribeButton = findViewById(R.id.subscribe);
        // Rounded selector in the theme accent colour with 4 dp corners; the second colour,
        // Color.WHITE & 0x27FFFFFF, equals 0x27FFFFFF, which is white at alpha 0x27 (39 of 255,
        // about 15 percent).
        Drawable background = DrawableUtil.createRoundSelector(ThemeManager.getInstance().getAccentColor(), Color.WHITE & 0x27FFFFFF, DisplayUtils.dp2px(this, 4));
        ViewUtils.setBackground(subscribeButton, background);
        subscribeButton.setOnClickListener(this);
        vipButton = findViewById(R.id.vip);
        vipButton.setOnClickListener(this);
        title1 = findViewById(R.id.title_1);
        title2 = findViewById(R.id.title_2);
        title3 = findViewById(R.id.title_3);
        describe1 = findViewById(R.id.describe_1);
        describe2 = findViewById(R.id.describe_2);
        describe3 = findViewById(R.id.describe_3);
        // The description is parsed as HTML and given LinkMovementMethod so its links respond to
        // taps.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills the string's format argument with the support contact address.
        describe3.setText(getString(R.string.manage_subscription_describe_3, "support@mail.example"));
        // Only the first section starts expanded; the three calls below hide the descriptions
        // whose titles are not selected.
        title1.setSelected(true);
        updateDescribeVisibility(title1, describe1);
        updateDescribeVisibility(title2, describe2);
        updateDescribeVisibility(title3, describe3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // After the base handling, restyles the toolbar through ThemeManager so it matches the new
        // theme.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * The title's selected state is the expansion flag: the description is gone whenever its title
     * is not selected.
     */
    private void updateDescribeVisibility(TextView tv0, TextView tv1) {
        ViewUtils.setGone(tv1, !tv0.isSelected());
    }

    @Override
    public void onClick(View v) {
        // Each tap toggles its own title's selection and then syncs that description, so sections
        // open and close independently.
        if (v == title1) {
            title1.setSelected(!title1.isSelected());
            updateDescribeVisibility(title1, describe1);
        } else if (v == title2) {
            title2.setSelected(!title2.isSelected());
            updateDescribeVisibility(title2, describe2);
        } else if (v == title3) {
            title3.setSelected(!title3.isSelected());
            updateDescribeVisibility(title3, describe3);
        } else if (v == subscribeButton || v == vipButton) {
            RemoveAdsActivity.launch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the visible button follows the billing service's answer. Both
        // buttons take the same action when clicked.
        if (VipHelper.isPurchaseEnabled()) {
            vipButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.GONE);
        }
    }
}
