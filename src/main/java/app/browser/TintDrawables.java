/*
 * Builds theme-tinted drawables and applies them to widgets. createTintedStateDrawable and
 * createFocusedDrawable wrap a drawable with DrawableCompat and attach a ColorStateList. The
 * checkbox helpers assemble a checked/unchecked StateListDrawable from two vector drawables, and
 * applySwitchTint sets thumb and track tints from ThemeManager's accent color. getMimeIcon maps a
 * MIME type string to a resource id. Colors are read from ThemeManager at call time, so anything
 * built before a theme change keeps the old colors.
 */
package app.browser;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import app.resids.DimenIdsB;
import app.settings.ThemeManager;
import app.util.ColorStateUtil;

public abstract class TintDrawables {
    public static Drawable createTintedStateDrawable(Resources resources, int unchecked, int checked, int tintUnchecked, int tintChecked) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable uncheckedDrawable = resources.getDrawable(unchecked);
        Drawable checkedDrawable = resources.getDrawable(checked);
        // The drawable for the unchecked id is used for SELECTED_STATES and the checked id for
        // DEFAULT_STATES; the tint list below pairs tintUnchecked and tintChecked in the same
        // order. The selected entry is added first because a StateListDrawable uses the first
        // state set that matches.
        stateListDrawable.addState(ColorStateUtil.SELECTED_STATES, uncheckedDrawable);
        stateListDrawable.addState(ColorStateUtil.DEFAULT_STATES, checkedDrawable);
        // Starts in the default state, so the checked-id drawable shows until a view sets its own
        // state.
        stateListDrawable.setState(ColorStateUtil.DEFAULT_STATES);
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(stateListDrawable);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, new ColorStateList(new int[][]{ColorStateUtil.SELECTED_STATES, ColorStateUtil.DEFAULT_STATES}, new int[]{tintUnchecked, tintChecked}));
        return drawable;
    }

    /**
     * Checks run in order and the first match wins: prefix tests for audio, image, text and video,
     * then the exact APK type, then any type containing "pdf". For example, "application/pdf"
     * reaches the pdf check, while null, empty or unmatched types get the fallback id.
     */
    public static int getMimeIcon(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith("audio")) {
                return DimenIdsB.dimenEntryLowerG;
            }
            if (str.startsWith("image")) {
                return DimenIdsB.dimenEntryLowerH;
            }
            if (str.startsWith("text")) {
                return DimenIdsB.dimenEntryLowerK;
            }
            if (str.startsWith("video")) {
                return DimenIdsB.dimenEntryLowerL;
            }
            if (str.equals("application/vnd.android.package-archive")) {
                return DimenIdsB.dimenEntryLowerF;
            }
            if (str.contains("pdf")) {
                return DimenIdsB.dimenEntryLowerJ;
            }
        }
        return DimenIdsB.dimenEntryLowerI;
    }

    public static Drawable createFocusedDrawable(Resources resources) {
        Drawable drawable = resources.getDrawable(DimenIdsB.dimenEntryLowerE);
        // Focused and enabled gets the accent color; every other state gets a fixed color chosen
        // by night mode.
        int[][] stateList = {new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, ColorStateUtil.DEFAULT_STATES};
        int[] colors = {ThemeManager.getInstance().getAccentColor(), ThemeManager.getInstance().isNightMode() ? 452984831 : 687865856};
        ColorStateList colorStateList = new ColorStateList(stateList, colors);
        Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        // Sets the wrapper to the default state so the non-focused tint shows until a view applies
        // its own state.
        wrappedDrawable.setState(ColorStateUtil.DEFAULT_STATES);
        return wrappedDrawable;
    }

    public static void applyCheckBoxTint(Activity activity, AppCompatCheckBox checkBox, boolean isBackground) {
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawableOn = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(activity.getResources(), DimenIdsB.dimenEntryE, activity.getTheme());
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawableOff = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(activity.getResources(), DimenIdsB.dimenEntryF, activity.getTheme());
        // If either vector fails to load, the checkbox keeps its current button drawable.
        if (drawableOn == null || drawableOff == null) return;
        ThemeManager themeManager = ThemeManager.getInstance();
        // With isBackground, both states use the major text color; otherwise checked uses the
        // accent and unchecked the tertiary text color.
        drawableOn.setTint(isBackground ? themeManager.getMajorTextColor() : themeManager.getAccentColor());
        drawableOff.setTint(isBackground ? ThemeManager.getInstance().getMajorTextColor() : ThemeManager.getInstance().getTextColorTertiary());
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableOn);
        // A state set of {0} matches any state, so it acts as the fallback after the checked
        // entry; the 250 ms fades cross-fade between the two.
        stateListDrawable.addState(new int[]{0}, drawableOff);
        stateListDrawable.setExitFadeDuration(250);
        stateListDrawable.setEnterFadeDuration(250);
        checkBox.setButtonDrawable(stateListDrawable);
    }

    /**
     * Same layout as applyCheckBoxTint, but with a different unchecked vector that keeps its own
     * colors; only the checked vector is tinted.
     */
    public static void applyCheckBoxTintSimple(Activity activity, AppCompatCheckBox checkBox, boolean isBackground) {
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawableOn = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(activity.getResources(), DimenIdsB.dimenEntryE, activity.getTheme());
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawableOff = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(activity.getResources(), DimenIdsB.dimenEntryG, activity.getTheme());
        if (drawableOn == null || drawableOff == null) return;
        drawableOn.setTint(isBackground ? ThemeManager.getInstance().getMajorTextColor() : ThemeManager.getInstance().getAccentColor());
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableOn);
        stateListDrawable.addState(new int[]{0}, drawableOff);
        stateListDrawable.setExitFadeDuration(250);
        stateListDrawable.setEnterFadeDuration(250);
        checkBox.setButtonDrawable(stateListDrawable);
    }

    public static void applySwitchTint(SwitchCompat... switches) {
        // The inactive color depends on night mode; the accent color is used for the checked
        // state.
        int inactiveColor = ThemeManager.getInstance().isNightMode() ? -11775396 : -3355444;
        int activeColor = ThemeManager.getInstance().getAccentColor();
        ColorStateList thumbTint = new ColorStateList(new int[][]{ColorStateUtil.CHECKED_STATES, ColorStateUtil.DEFAULT_STATES}, new int[]{activeColor, inactiveColor});
        // The track reuses the thumb colors with alpha set to 137 of 255, so it appears as a
        // translucent version of the thumb.
        ColorStateList trackTint = new ColorStateList(new int[][]{ColorStateUtil.CHECKED_STATES, ColorStateUtil.DEFAULT_STATES}, new int[]{androidx.core.graphics.ColorUtils.setAlphaComponent(activeColor, 137), androidx.core.graphics.ColorUtils.setAlphaComponent(inactiveColor, 137)});
        // Varargs: any number of switches, including none, share the same two ColorStateList
        // instances.
        for (SwitchCompat switchCompat : switches) {
            switchCompat.setThumbTintList(thumbTint);
            switchCompat.setTrackTintList(trackTint);
        }
    }
}
