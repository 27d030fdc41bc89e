/*
 * Shows and edits the night-mode settings: following the system theme, a scheduled night mode with
 * start and end times, eye protection and brightness. initView binds the switches and rows, loads
 * stored values through refreshViews and sets the schedule block's visibility without animation.
 * After that, each user change is written straight to AppPreferences or PrefsManager. Schedule and
 * time changes are also posted on the default EventBus as a FileOpenRequest with code 108. The
 * follow-system and schedule switches are kept mutually exclusive, and settingChanged decides in
 * finish whether the caller receives RESULT_OK.
 */
package com.prisario.browser.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.resids.ViewIds;
import app.resids.LayoutIds;

import app.dialog2.BrightnessPanel;
import app.dialog2.SleepTimerDialog;

import app.settings.ThemeManager;

import app.util.DensityUtils;

import app.browser.AppPreferences;
import app.browser.ThemeHelper;
import app.browser.BrowserUtils;
import app.browser.BrowserUtils2;
import app.browser.TintDrawables;

import app.store.PrefsManager;

import app.event.FileOpenRequest;

import org.greenrobot.eventbus.EventBus;

public class NightModeActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Starts the screen with request code 2000, so the calling activity can match the result that
     * finish sets.
     */
    public static void launch(AppCompatActivity activity) {
        activity.startActivityForResult(new Intent(activity, NightModeActivity.class), 2000);
    }

    private Toolbar toolbar;

    private SwitchCompat followSystemSwitch, nightModeSwitch, protectEyeSwitch;
    private TextView startTimeText, endTimeText;
    private View scheduleContainer;
    /**
     * Pixel height the schedule block grows to when shown, converted once from 153dp in initView;
     * each animation frame scales it by the animated fraction.
     */
    private float expandedHeight;
    /**
     * Created lazily on the first tap of each time row and reused afterwards, so
     * onConfigurationChanged can relayout whichever one is showing.
     */
    private SleepTimerDialog startTimePicker, endTimePicker;
    /**
     * Set only by the eye-protection switch and the brightness row; follow-system, schedule and
     * time changes leave it false.
     */
    private boolean settingChanged = false;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityNightMode;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must be set before updateScheduleView animates, since every frame's height is derived
        // from it.
        expandedHeight = DensityUtils.dp2px(this, 153);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ViewIds.nightStartTimeLayout).setOnClickListener(this);
        findViewById(ViewIds.nightEndTimeLayout).setOnClickListener(this);
        findViewById(ViewIds.brightnessLayout).setOnClickListener(this);

        followSystemSwitch = (SwitchCompat) findViewById(ViewIds.followSystemSwitch);
        followSystemSwitch.setOnCheckedChangeListener(this);
        nightModeSwitch = (SwitchCompat) findViewById(ViewIds.nightModeSwitch);
        nightModeSwitch.setOnCheckedChangeListener(this);
        scheduleContainer = findViewById(ViewIds.scheduleContainer);
        startTimeText = (TextView) findViewById(ViewIds.startTimeText);
        endTimeText = (TextView) findViewById(ViewIds.endTimeText);

        protectEyeSwitch = (SwitchCompat) findViewById(ViewIds.protectEyeSwitch);
        protectEyeSwitch.setOnCheckedChangeListener(this);

        // The listeners are already attached, but onCheckedChanged ignores changes not pressed by
        // the user, so these setChecked calls write nothing back.
        refreshViews();
        // false applies the visibility at once, skipping the 300 ms animation on first display.
        updateScheduleView(false);
    }

    /**
     * Shows the schedule block when scheduled night mode is on and hides it otherwise, reading the
     * stored flag rather than the switch, so callers must save the preference first.
     */
    public void updateScheduleView(boolean animate) {
        final boolean isScheduleOn = AppPreferences.getInstance().isAutoNightOn();
        int visibility = scheduleContainer.getVisibility();
        // Returns early when visibility already matches: VISIBLE with the schedule on, or GONE
        // with it off; any other state, such as INVISIBLE, goes on to be set below.
        if (isScheduleOn && visibility == View.VISIBLE || !isScheduleOn && visibility == View.GONE) {
            return;
        }

        if (animate) {
            ValueAnimator animator;
            // Direction follows the target: 0 to 1 expands and fades in, 1 to 0 collapses and
            // fades out.
            if (isScheduleOn) {
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            } else {
                animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            }
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    scheduleContainer.setAlpha(value);
                    // Height tracks the fraction; for example, with expandedHeight of 459 px
                    // (153dp at 3x density), a value of 0.5 gives 229.5, cast to 229 px.
                    int height = (int) (expandedHeight * value);
                    ViewGroup.LayoutParams layoutParams = scheduleContainer.getLayoutParams();
                    layoutParams.height = height;
                    scheduleContainer.setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The block is made visible for a collapse too, so the shrinking frames can be
                    // seen; the end and cancel handlers set the final state.
                    scheduleContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a collapse the height has reached 0 and the view becomes GONE; after
                    // an expand it stays VISIBLE at full height.
                    scheduleContainer.setVisibility(isScheduleOn ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel applies the same final visibility as a normal end, while the height
                    // stays wherever the animation stopped.
                    scheduleContainer.setVisibility(isScheduleOn ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            scheduleContainer.setVisibility(isScheduleOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the stored flags into the three switches and the two stored times, formatted by
     * BrowserUtils2.formatDuration, into the labels.
     */
    public void refreshViews() {
        followSystemSwitch.setChecked(AppPreferences.getInstance().isFollowSystemNight());
        nightModeSwitch.setChecked(AppPreferences.getInstance().isAutoNightOn());
        startTimeText.setText(BrowserUtils2.formatDuration(AppPreferences.getInstance().getNightOnTime()));
        endTimeText.setText(BrowserUtils2.formatDuration(AppPreferences.getInstance().getDayOnTime()));
        protectEyeSwitch.setChecked(PrefsManager.getInstance().isProtectEyeOn());
    }

    public int getThemeId() {
        return ThemeHelper.getThemeColor();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // Tints all three switches together after the base theme and the toolbar are styled.
        TintDrawables.applySwitchTint(followSystemSwitch, nightModeSwitch, protectEyeSwitch);
    }

    @Override
    public void finish() {
        // Without a change setResult is not called, so the caller gets the framework default of
        // RESULT_CANCELED.
        if (settingChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // isPressed filters out programmatic setChecked calls, including the cross-unchecking
        // below, so only user touches are handled.
        if (compoundButton.isPressed()) {
            int id = compoundButton.getId();
            if (id == ViewIds.followSystemSwitch) {
                AppPreferences.getInstance().setFollowSystemNight(b);
                // Turning follow-system on forces the schedule off both on screen and in storage;
                // turning it off leaves the schedule as it was.
                if (b) {
                    nightModeSwitch.setChecked(false);
                    AppPreferences.getInstance().setAutoNightOn(false);
                }
                updateScheduleView(true);
                // Passes the current system night bits (UI_MODE_NIGHT_YES, NO or UNDEFINED) to
                // BrowserUtils.applyUiMode.
                int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                BrowserUtils.applyUiMode(this, nightMode, true);
            } else if (id == ViewIds.nightModeSwitch) {
                // Mirrors the follow-system case: enabling the schedule disables following the
                // system.
                if (b) {
                    followSystemSwitch.setChecked(false);
                    AppPreferences.getInstance().setFollowSystemNight(false);
                }
                // Saved before updateScheduleView, which reads this stored flag to choose the
                // direction.
                AppPreferences.getInstance().setAutoNightOn(b);
                updateScheduleView(true);
                EventBus.getDefault().post(new FileOpenRequest(108));
            } else if (id == ViewIds.protectEyeSwitch) {
                PrefsManager.getInstance().setProtectEyeOn(b);
                settingChanged = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.nightStartTimeLayout) {
            if (startTimePicker == null) {
                startTimePicker = new SleepTimerDialog(this);
            }
            // Each open seeds the picker from the stored night start time and replaces its
            // listener.
            startTimePicker.setTime(AppPreferences.getInstance().getNightOnTime());
            startTimePicker.setTimeListener(new SleepTimerDialog.TimeSelectListener() {
                @Override
                public void onTimeSelected(long time) {
                    // The label, the preference and the event are updated together, so the label
                    // shows what is stored.
                    startTimeText.setText(BrowserUtils2.formatDuration(time));
                    AppPreferences.getInstance().setNightOnTime(time);
                    EventBus.getDefault().post(new FileOpenRequest(108));
                }
            });
            startTimePicker.show();
        } else if (id == ViewIds.nightEndTimeLayout) {
            if (endTimePicker == null) {
                endTimePicker = new SleepTimerDialog(this);
            }
            // Same flow as the start row, using the stored day start time.
            endTimePicker.setTime(AppPreferences.getInstance().getDayOnTime());
            endTimePicker.setTimeListener(new SleepTimerDialog.TimeSelectListener() {
                @Override
                public void onTimeSelected(long time) {
                    endTimeText.setText(BrowserUtils2.formatDuration(time));
                    AppPreferences.getInstance().setDayOnTime(time);
                    EventBus.getDefault().post(new FileOpenRequest(108));
                }
            });
            endTimePicker.show();
        } else if (id == ViewIds.brightnessLayout) {
            new BrightnessPanel(this).show();
            // Set as soon as the panel is shown, whether or not the brightness is then altered.
            settingChanged = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only pickers that exist and are showing receive the new configuration.
        if (startTimePicker != null && startTimePicker.isShowing()) {
            startTimePicker.updateLayout(newConfig);
        }
        if (endTimePicker != null && endTimePicker.isShowing()) {
            endTimePicker.updateLayout(newConfig);
        }
    }
}
