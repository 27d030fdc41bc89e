/*
 * Lets the user turn quick page flip on or off and pick one of three flip options, saving each
 * choice to preferences as soon as it is made. initView loads both values into the enabled and
 * flipIndex fields, and the listeners write them back and refresh the screen.
 * updateOptionsVisibility shows or hides the options panel. It calls updateSelection only while
 * the panel is shown, and updateSelection colours the three option groups through tintGroup. The
 * night-mode flag from ThemeManager picks the background, the card drawables and the colour of
 * unselected options.
 */
package com.prisario.browser.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.TintDrawables;
import config.BrowserConfig;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.store.PrefsManager;
import app.settings.ThemeManager;

public class QuickFlipSettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private TextView titleText;
    private View optionsPanel;
    private ViewGroup optionOneGroup;
    private ViewGroup optionTwoGroup;
    private ViewGroup optionThreeGroup;
    private SwitchCompat enableSwitch;
    /**
     * Mirrors the stored enable preference, so the options panel is visible exactly when this is
     * true.
     */
    private boolean enabled;
    /**
     * Chosen option: 1, 2 or 3 for the three groups; 0 means nothing was chosen yet.
     */
    private int flipIndex;

    /**
     * Four label string resource ids, ordered first through fourth.
     */
    public static final int[] flipLabelIds = {
            StringRes.quickFlipLabelFirst, StringRes.quickFlipLabelSecond, StringRes.quickFlipLabelThird, StringRes.quickFlipLabelFourth
    };

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityQuickFlipSetting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Each preference falls back to the value from BrowserConfig defaults when nothing is
        // stored yet.
        enabled = PrefsManager.getInstance().getBoolean(
                "prisario_quick_page_flip_enable",
                BrowserConfig.getInstance().getDefaults().quickPageFlipEnabled);
        flipIndex = PrefsManager.getInstance().getInt(
                "prisario_quick_page_flip_index",
                BrowserConfig.getInstance().getDefaults().quickPageFlipIndex);

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        titleText = (TextView) findViewById(ViewIds.toolbarTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        enableSwitch = (SwitchCompat) findViewById(ViewIds.quickFlipSwitch);
        // The checked state is set before the listener is attached, so restoring it does not run
        // onCheckedChanged.
        enableSwitch.setChecked(enabled);
        enableSwitch.setOnCheckedChangeListener(this);

        optionsPanel = findViewById(ViewIds.quickFlipOptions);
        optionOneGroup = (ViewGroup) findViewById(ViewIds.quickFlipOptionOne);
        optionOneGroup.setOnClickListener(this);
        optionTwoGroup = (ViewGroup) findViewById(ViewIds.quickFlipOptionTwo);
        optionTwoGroup.setOnClickListener(this);
        optionThreeGroup = (ViewGroup) findViewById(ViewIds.quickFlipOptionThree);
        optionThreeGroup.setOnClickListener(this);

        // Panel visibility and the highlighted option are derived from the values just loaded.
        updateOptionsVisibility();
    }

    @Override
    public int getBackgroundColor() {
        return ThemeManager.getInstance().isNightMode() ? 0xee111111 : 0xfff3f3f3;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Both cards take the same drawable, the night one or the day one.
        int drawableRes = ThemeManager.getInstance().isNightMode() ? DrawableIds.cardBackgroundNight : DrawableIds.cardBackgroundDay;
        findViewById(ViewIds.quickFlipCardOne).setBackgroundResource(drawableRes);
        findViewById(ViewIds.quickFlipCardTwo).setBackgroundResource(drawableRes);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarColor());
        TintDrawables.applySwitchTint(enableSwitch);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed limits saving to changes made by a touch; a change made from code, such as
        // setChecked, is ignored here.
        if (buttonView.isPressed() && buttonView.getId() == ViewIds.quickFlipSwitch) {
            enabled = isChecked;
            PrefsManager.getInstance().putBoolean("prisario_quick_page_flip_enable", enabled);
            updateOptionsVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped group to 1, 2 or 3. Any other id leaves flipIndex unchanged, but the
        // value is still written again and the tint refreshed.
        int id = v.getId();
        if (id == ViewIds.quickFlipOptionOne) {
            flipIndex = 1;
        } else if (id == ViewIds.quickFlipOptionTwo) {
            flipIndex = 2;
        } else if (id == ViewIds.quickFlipOptionThree) {
            flipIndex = 3;
        }
        PrefsManager.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
        updateSelection();
    }

    /**
     * Hiding the panel keeps flipIndex, so the same option is highlighted again when the panel
     * reappears.
     */
    private void updateOptionsVisibility() {
        if (enabled) {
            optionsPanel.setVisibility(View.VISIBLE);
            updateSelection();
        } else {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Only direct children are tinted: an ImageView gets an SRC_IN filter that keeps its shape,
     * and a TextView gets its text colour. Views nested deeper keep their colours.
     */
    private void tintGroup(ViewGroup group, boolean isSelected) {
        int color;
        if (isSelected) {
            color = ThemeManager.getInstance().getAccentColor();
        } else if (ThemeManager.getInstance().isNightMode()) {
            color = 0xff4c525c;
        } else {
            color = 0xcc000000;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Any value other than 2 or 3 highlights option one. For example, a stored 5 highlights the
     * first group but stays 5 in preferences; only 0 is rewritten.
     */
    private void updateSelection() {
        if (flipIndex == 2) {
            tintGroup(optionOneGroup, false);
            tintGroup(optionTwoGroup, true);
            tintGroup(optionThreeGroup, false);
        } else if (flipIndex == 3) {
            tintGroup(optionOneGroup, false);
            tintGroup(optionTwoGroup, false);
            tintGroup(optionThreeGroup, true);
        } else {
            tintGroup(optionOneGroup, true);
            tintGroup(optionTwoGroup, false);
            tintGroup(optionThreeGroup, false);
            // Index 0 means no option was chosen yet; store the first one as the default
            if (flipIndex == 0) {
                flipIndex = 1;
                PrefsManager.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
            }
        }
    }
}
