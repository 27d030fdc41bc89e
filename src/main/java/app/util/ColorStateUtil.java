package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * State sets and two-state colour lists and drawables. A list or drawable takes the first entry
 * that matches, so the specific state always comes before the default one.
 */
public final class ColorStateUtil {

    /** The empty state set, which matches any state: the fallback entry. */
    public static final int[] DEFAULT_STATES = new int[]{};
    public static final int[] SELECTED_STATES = new int[]{android.R.attr.state_selected};
    public static final int[] CHECKED_STATES = new int[]{android.R.attr.state_checked};
    public static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};

    public static final int[] STATE_DEFAULT = DEFAULT_STATES;
    public static final int[] STATE_SELECTED = SELECTED_STATES;
    public static final int[] stateNormal = DEFAULT_STATES;
    public static final int[] stateSelected = SELECTED_STATES;
    public static final int[] stateSets = DEFAULT_STATES;
    public static final int[] enabledState = ENABLED_STATE;

    private static final int[] DISABLED_STATES = new int[]{-android.R.attr.state_enabled};

    private ColorStateUtil() {
    }

    /** normalColor, and disabledColor while the view is disabled. */
    public static ColorStateList createTintList(int normalColor, int disabledColor) {
        return new ColorStateList(new int[][]{DISABLED_STATES, DEFAULT_STATES}, new int[]{disabledColor, normalColor});
    }

    public static ColorStateList createTextColorStateList(int normalColor, int disabledColor) {
        return createTintList(normalColor, disabledColor);
    }

    /** normalColor, and checkedColor while checked. */
    public static ColorStateList createColorStateList(int normalColor, int checkedColor) {
        return new ColorStateList(new int[][]{CHECKED_STATES, DEFAULT_STATES}, new int[]{checkedColor, normalColor});
    }

    /** normalColor, and selectedColor while selected. */
    public static ColorStateList createIconTintList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{SELECTED_STATES, DEFAULT_STATES}, new int[]{selectedColor, normalColor});
    }

    /** normal, selected while selected, and pressed (when not null) while pressed. */
    public static Drawable createSelectorDrawable(Drawable normal, Drawable selected, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        drawable.addState(SELECTED_STATES, selected);
        drawable.addState(DEFAULT_STATES, normal);
        return drawable;
    }

    /**
     * A button background: normal while enabled (its own pressed look included) and disabled while
     * the button is disabled.
     */
    public static Drawable createPressedDrawable(Drawable normal, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED_STATES, disabled);
        drawable.addState(DEFAULT_STATES, normal);
        return drawable;
    }
}
