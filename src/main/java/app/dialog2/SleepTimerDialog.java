/*
 * Builds a dialog with hour and minute wheels and, on confirm, reports the chosen duration in
 * whole minutes to a listener. The constructor inflates and configures the pickers, then builds
 * the DialogHelper config around that view. Wheel styling and colors are applied on every show(),
 * and the window width is set after the dialog shows. setTime preloads the wheels from a minute
 * count, and TwoDigitFormatter renders every wheel value with two digits.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import dialog.DialogHelper;
import app.util.DensityUtils;
import app.util.DisplayUtils;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class SleepTimerDialog {

    private final Activity activity;
    private final DialogHelper dialog;
    private DialogHelper.DialogBuilder dialogConfig;

    private View contentView;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private TimeSelectListener timeListener;

    public interface TimeSelectListener {
        void onTimeSelected(long minutes);
    }

    /**
     * inflateViews must run before setupConfig, which stores contentView as the custom view.
     */
    public SleepTimerDialog(Activity activity) {
        this.activity = activity;
        inflateViews();
        setupConfig();
        dialog = new DialogHelper(activity, dialogConfig);
    }

    private void setupConfig() {
        dialogConfig = BrowserUtils2.createDialogBuilder(activity);
        dialogConfig.title = activity.getString(StringRes.sleepTimerTitle);
        dialogConfig.customView = contentView;
        dialogConfig.confirmText = activity.getString(StringRes.confirmText);
        dialogConfig.cancelText = activity.getString(StringRes.cancelText);
        // Dismisses on confirm even with no listener; the listener gets hours times 60 plus
        // minutes, so 1 and 30 give 90.
        dialogConfig.confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if (timeListener != null) {
                    int totalMinutes = hourPicker.getValue() * 60 + minutePicker.getValue();
                    timeListener.onTimeSelected(totalMinutes);
                }
                di.dismiss();
            }
        };
    }

    /**
     * Wrapping lets a wheel roll from its maximum back to 0; blocking descendant focus keeps the
     * inner edit field from taking focus.
     */
    private void configurePicker(NumberPicker picker, int maxVal) {
        picker.setMinValue(0);
        picker.setMaxValue(maxVal);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(true);
        picker.setFormatter(new TwoDigitFormatter());

        // Looks up the platform id of the picker's edit field at runtime; the scroll listener
        // hides that field while the wheel moves and shows it again when the wheel is idle.
        final int inputId = picker.getResources().getIdentifier("android:id/numberpicker_input", null, null);
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.findViewById(inputId).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(inputId).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Hours run 0 to 23 and minutes 0 to 59.
     */
    private void inflateViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.dialogSleepTimer, null);
        hourPicker = contentView.findViewById(ViewIds.hourPicker);
        minutePicker = contentView.findViewById(ViewIds.minutePicker);
        configurePicker(hourPicker, 23);
        configurePicker(minutePicker, 59);
    }

    /**
     * Color and size are set in three layers: setTextColor on API 29 and up, the EditText child,
     * and the wheel's private Paint reached by reflection. Field names that do not exist are
     * simply not matched and access errors are ignored, so a platform without them keeps its
     * default look.
     */
    private void stylePicker(NumberPicker picker) {
        // Text color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(ThemeManager.getInstance().getMinorTextColor());
        }

        // Selected item text
        int childCount = picker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setTextColor(ThemeManager.getInstance().getMajorTextColor());
                // setTextSize(float) takes sp, while the wheel Paint needs pixels, which is why
                // spToPx is used below.
                editText.setTextSize(30);
            }
        }

        // Wheel items and divider (using reflection)
        java.lang.reflect.Field[] fields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field field : fields) {
            field.setAccessible(true);
            try {
                if (field.getName().equals("mSelectorWheelPaint")) {
                    ((Paint) field.get(picker)).setColor(ThemeManager.getInstance().getMinorTextColor());
                    ((Paint) field.get(picker)).setTextSize(DensityUtils.spToPx(activity, 30));
                } else if (field.getName().equals("mSelectionDivider")) {
                    // The selection divider is replaced by a transparent drawable, so no divider
                    // lines are drawn.
                    field.set(picker, new ColorDrawable(picker.getResources().getColor(android.R.color.transparent)));
                }
            } catch (IllegalAccessException | IllegalArgumentException ignored) {
            }
        }
        // Redraws the wheel with the changed Paint.
        picker.invalidate();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Only non-landscape orientations set a width, from DisplayUtils.getWidthByRatio with ratio
     * 0.9; in landscape the current attributes are reapplied unchanged.
     */
    public void updateLayout(Configuration config) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                params.width = DisplayUtils.getWidthByRatio(activity, 0.9f);
            }
            window.setAttributes(params);
        }
    }

    public void setTimeListener(TimeSelectListener listener) {
        this.timeListener = listener;
    }

    /**
     * Splits a minute count into wheel values: 90 becomes hour 1 and minute 30.
     */
    public void setTime(long minutes) {
        int minutesInt = (int) minutes;
        hourPicker.setValue(minutesInt / 60);
        minutePicker.setValue(minutesInt % 60);
    }

    /**
     * Styling runs on each show, so theme changes made since the last show are picked up; accent
     * and text colors are read just before dialog.show().
     */
    public void show() {
        stylePicker(hourPicker);
        stylePicker(minutePicker);

        dialogConfig.accentColor = ContextCompat.getColor(activity, BrowserDialogs.getThemeColorRes());
        dialogConfig.textColor = ThemeManager.getInstance().getDialogTextColor();

        ThemeManager.getInstance().applyTheme(dialogConfig.customView);
        dialog.show();
        updateLayout(activity.getResources().getConfiguration());
    }

    /**
     * Reuses one Formatter writing into mBuilder, so 7 is rendered as "07". The Formatter is
     * rebuilt only when the default locale's zero digit changes, so locales with other digit
     * shapes get their own digits.
     */
    private class TwoDigitFormatter implements NumberPicker.Formatter {
        final StringBuilder mBuilder = new StringBuilder();
        final Object[] mArgs = new Object[1];
        Formatter mFmt;
        char mZeroDigit;

        private Formatter createFormatter(Locale locale) {
            return new Formatter(mBuilder, locale);
        }

        private char getZeroDigit(Locale locale) {
            return DecimalFormatSymbols.getInstance(locale).getZeroDigit();
        }

        {
            final Locale locale = Locale.getDefault();
            mFmt = createFormatter(locale);
            mZeroDigit = getZeroDigit(locale);
        }

        @Override
        public String format(int value) {
            final Locale currentLocale = Locale.getDefault();
            if (mZeroDigit != getZeroDigit(currentLocale)) {
                mFmt = createFormatter(currentLocale);
                mZeroDigit = getZeroDigit(currentLocale);
            }
            mArgs[0] = value;
            // Clearing the builder first makes toString return only this value; without it 7 then
            // 8 would read "0708".
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    }
}
