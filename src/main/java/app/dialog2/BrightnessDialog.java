/*
 * Shows a confirm/cancel dialog that previews brightness live as the slider moves or the
 * follow-system checkbox is toggled, and stores the choice only on confirm. The constructor reads
 * the stored follow-system flag, inflates and wires the content, then builds the DialogHelper from
 * the finished builder. show registers two system-settings observers, syncs the slider and
 * checkbox to the stored state, and opens the dialog. Confirm applies and saves both preference
 * keys. Any other dismissal puts back the stored brightness, and every dismissal unregisters the
 * observers. Across all listeners, a brightness of -1.0f passed to BrightnessUtils.setBrightness
 * stands for following the system.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.brightness.BrightnessUtils;
import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import dialog.DialogHelper;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import util.AppConfig;

public class BrightnessDialog {
    private Activity activity;
    private DialogHelper.DialogBuilder dialogBuilder;
    private DialogHelper dialog;
    /**
     * Shared mode flag. The checkbox, a slider touch and restoreBrightness change it, and the
     * observers, slider listener and confirm button read it.
     */
    private boolean followSystem;
    private View contentView;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatCheckBox followSystemCheckBox;
    /**
     * Set by the positive button just before it dismisses; onDismiss reads it to choose between
     * keeping and restoring the brightness, then resets it.
     */
    private boolean userConfirmed = false;
    /**
     * new Handler() binds to the looper of the constructing thread, so the dialog must be created
     * on a looper thread. While following the system, outside brightness changes move the slider
     * to the new system value.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (BrightnessDialog.this.followSystem) {
                BrightnessDialog.this.brightnessSeekBar.setProgress(BrightnessUtils.getBrightness(BrightnessDialog.this.activity));
            }
        }
    };
    private ContentObserver brightnessModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                int mode = Settings.System.getInt(BrightnessDialog.this.activity.getContentResolver(), "screen_brightness_mode");
                // Only reads and logs the system brightness mode; a failed read is silently
                // ignored.
                AppConfig.log("亮度调节模式 = " + mode);
            } catch (Exception e) {
            }
        }
    };

    public BrightnessDialog(Activity activity) {
        this.activity = activity;
        // With no stored value, the dialog starts in follow-system mode.
        this.followSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        // Must run before initDialogBuilder, which copies contentView into the builder.
        initContentView();
        initDialogBuilder();
        this.dialog = new DialogHelper(this.activity, this.dialogBuilder);
    }

    private void initDialogBuilder() {
        this.dialogBuilder = BrowserUtils2.createDialogBuilder(this.activity);
        this.dialogBuilder.title = this.activity.getString(StringRes.brightness);
        this.dialogBuilder.contentView = this.contentView;
        this.dialogBuilder.negativeButtonText = this.activity.getString(StringRes.cancel);
        this.dialogBuilder.positiveButtonText = this.activity.getString(StringRes.confirm);
        this.dialogBuilder.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Set before the setting is applied and the dialog dismissed, because dismiss
                // triggers the dismiss listener, which checks this flag.
                BrightnessDialog.this.userConfirmed = true;
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, BrightnessDialog.this.followSystem ? -1.0f : (float) BrightnessDialog.this.brightnessSeekBar.getProgress());
                // The slider value is stored even in follow-system mode and becomes the manual
                // level the next time the box is unchecked.
                AppPreferences.getInstance().putInt("prisario_brightness", BrightnessDialog.this.brightnessSeekBar.getProgress());
                AppPreferences.getInstance().putBoolean("prisario_brightness_is_follow_system", BrightnessDialog.this.followSystem);
                dialogInterface.dismiss();
            }
        };
        this.dialogBuilder.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        this.dialogBuilder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!BrightnessDialog.this.userConfirmed) {
                    // Cancel, back or an outside tap undoes the live preview by putting back the
                    // values last saved on confirm.
                    BrightnessDialog.this.restoreBrightness();
                }
                // Reset because the same instance and builder are reused for later show calls.
                BrightnessDialog.this.userConfirmed = false;
                // Matches the two registrations in show, so each show/dismiss cycle leaves no
                // observers behind.
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessObserver);
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessModeObserver);
            }
        };
    }

    private void initContentView() {
        this.contentView = this.activity.getLayoutInflater().inflate(LayoutIds.dialogBrightness, null);
        this.brightnessSeekBar = (AppCompatSeekBar) this.contentView.findViewById(ViewIds.brightnessSeekBar);
        this.followSystemCheckBox = (AppCompatCheckBox) this.contentView.findViewById(ViewIds.followSystemCheckBox);
        this.followSystemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                BrightnessDialog.this.followSystem = isChecked;
                // Checking switches to -1.0f (system); unchecking goes back to the stored manual
                // level, or to the current brightness if none is stored.
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, isChecked ? -1.0f : (float) AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtils.getBrightness(BrightnessDialog.this.activity)));
                // The slider is moved to the same source, which also calls onProgressChanged; with
                // followSystem already updated, that keeps the same value.
                BrightnessDialog.this.brightnessSeekBar.setProgress(isChecked ? BrightnessUtils.getBrightness(BrightnessDialog.this.activity) : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtils.getBrightness(BrightnessDialog.this.activity)));
                BrightnessDialog.this.brightnessSeekBar.setSelected(isChecked);
            }
        });
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Any touch on the slider leaves follow-system mode, so the drag that follows is
                // applied as a manual level.
                BrightnessDialog.this.followSystem = false;
                seekBar.setSelected(false);
                BrightnessDialog.this.followSystemCheckBox.setChecked(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code while following the system (from show, the checkbox or the
                // brightness observer) must not become a fixed level. For example, a system value
                // set on the slider in show still ends up as -1.0f here.
                if (BrightnessDialog.this.followSystem) {
                    BrightnessUtils.setBrightness(BrightnessDialog.this.activity, -1.0f);
                    return;
                }
                BrightnessDialog.this.followSystemCheckBox.setChecked(false);
                // Applied on every step, user or code, so the screen follows the slider live
                // before confirm.
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, (float) progress);
            }
        });
    }

    private void restoreBrightness() {
        boolean isFollowSystem = AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true);
        this.followSystem = isFollowSystem;
        // Brings back both the mode and the level from preferences, with the same fallbacks the
        // constructor and checkbox listener use.
        BrightnessUtils.setBrightness(this.activity, isFollowSystem ? -1.0f : (float) AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtils.getBrightness(this.activity)));
    }

    public boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public void show() {
        // The second argument (true) also reports changes to descendant URIs. Registration happens
        // on every show and is paired with the unregistration in the dismiss listener.
        this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, this.brightnessObserver);
        this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness_mode"), true, this.brightnessModeObserver);
        // Rebuilt on every show so the dialog picks up the current background.
        this.dialogBuilder.background = this.activity.getResources().getDrawable(BrowserUtils2.getBackgroundColorRes());
        // Setting progress calls onProgressChanged, so this already applies brightness before the
        // dialog appears.
        this.brightnessSeekBar.setProgress(this.followSystem ? BrightnessUtils.getBrightness(this.activity) : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtils.getBrightness(this.activity)));
        this.brightnessSeekBar.setSelected(this.followSystem);
        // If the stored mode differs from the box's current state, onCheckedChanged runs and
        // applies brightness again from the same source.
        this.followSystemCheckBox.setChecked(this.followSystem);
        this.dialogBuilder.dialogTheme = ThemeManager.getInstance().getDialogTheme();
        ThemeManager.getInstance().applyTheme(this.dialogBuilder.contentView);
        this.dialog.show();
    }
}
