/*
 * Lets the user turn a notification on or off and pick one of two notification types, storing both
 * in AppPreferences under string keys. initView restores the stored switch state and type. Every
 * user change writes the preference, updates the visible views and posts a FileOpenRequest with
 * code 109 on the default EventBus.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.resids.ViewIds;
import app.resids.LayoutIds;

import org.greenrobot.eventbus.EventBus;

import app.settings.ThemeManager;

import app.browser.AppPreferences;

import app.event.FileOpenRequest;

public class NotificationActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private Toolbar toolbar;
    private ViewGroup switchedContainer;
    private AppCompatImageView defaultTypeIcon, alternateTypeIcon;

    /**
     * Both the switch and either type row post this same event after saving.
     */
    private void postNotificationEvent() {
        EventBus.getDefault().post(new FileOpenRequest(109));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityNotification;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ViewIds.notificationTypeDefault).setOnClickListener(this);
        findViewById(ViewIds.notificationTypeAlternate).setOnClickListener(this);

        SwitchCompat switchCompat = (SwitchCompat) findViewById(ViewIds.notificationSwitch);
        switchCompat.setOnCheckedChangeListener(this);
        switchedContainer = (ViewGroup) findViewById(ViewIds.notificationTypeContainer);
        defaultTypeIcon = (AppCompatImageView) findViewById(ViewIds.notificationTypeDefaultIcon);
        alternateTypeIcon = (AppCompatImageView) findViewById(ViewIds.notificationTypeAlternateIcon);

        // Defaults to off, so the type rows stay hidden until the feature is first enabled.
        boolean onOff = AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false);
        switchCompat.setChecked(onOff);
        switchedContainer.setVisibility(onOff ? View.VISIBLE : View.GONE);

        // 0 marks the default row and any other stored value marks the alternate row; a missing
        // key gives 0.
        int type = AppPreferences.getInstance().getInt("prisario_notification_type", 0);
        defaultTypeIcon.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        alternateTypeIcon.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The setChecked call in initView runs after this listener is attached, and isPressed
        // keeps that restore from writing back or posting an event.
        if (compoundButton.isPressed()) {
            int id = compoundButton.getId();
            if (id == ViewIds.notificationSwitch) {
                AppPreferences.getInstance().putBoolean2("prisario_notification_on_off", b);
                // The type container follows the switch, so a type can be chosen only while
                // notifications are on.
                switchedContainer.setVisibility(b ? View.VISIBLE : View.GONE);
                postNotificationEvent();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.notificationTypeDefault) {
            // Writes 0 or 1 and swaps the two check icons so exactly one is visible.
            AppPreferences.getInstance().putInt3("prisario_notification_type", 0);
            defaultTypeIcon.setVisibility(View.VISIBLE);
            alternateTypeIcon.setVisibility(View.GONE);
            postNotificationEvent();
        } else if (id == ViewIds.notificationTypeAlternate) {
            AppPreferences.getInstance().putInt3("prisario_notification_type", 1);
            defaultTypeIcon.setVisibility(View.GONE);
            alternateTypeIcon.setVisibility(View.VISIBLE);
            postNotificationEvent();
        }
    }

}
