/*
 * Keeps a single, process-wide theme state and turns it into colours and drawables for views:
 * night mode, a style index, a skin path and a loaded WallpaperConfig. The night flag, style index
 * and skin path are written to PreferenceStore, and isNightMode re-reads the stored flag on every
 * call, so the preference rather than the field decides each colour. Until loadStyle supplies a
 * WallpaperConfig, getStyle hands out a fresh DefaultThemeStyle, so the accent and toolbar getters
 * fall back to that style's values. applyThemeToView walks a view tree and colours each view by
 * its String tag, using the colour getters. setNightMode and setStyleIndex finish by calling
 * onThemeChanged on every registered ThemeListener; setSkinPath does not.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import config.BrowserConfig;
import app.browser.AppPreferences;
import app.resids.StyleIds;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
import wallpaper.DefaultThemeStyle;
import wallpaper.WallpaperConfig;
import app.util.ColorStateUtil;
import app.util.DensityUtils;
import preference.PreferenceStore;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class ThemeManager {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile ThemeManager instance;
    /** True on the first run after a fresh install (set by MigrationRunner); MainActivity clears it. */
    public boolean firstLaunch = false;

    private boolean animating = false;
    /**
     * Only a cache: isNightMode overwrites it from the preference each time it is read.
     */
    private boolean nightMode;
    /**
     * Null until loadStyle runs; read it through getStyle, which substitutes a default style.
     */
    private WallpaperConfig style;
    /**
     * Picks an entry in the style's colour arrays (selectedIndexes or sizes); values past the end
     * of those arrays select fallback colours.
     */
    private int styleIndex;
    private String skinPath;

    /**
     * Holds ThemeListener objects in an untyped list, so notifyListeners casts each element back.
     */
    private final List listeners = new ArrayList<>();

    /**
     * Seeds the cached flag from the stored preference, defaulting to day mode when nothing is
     * stored.
     */
    private ThemeManager() {
        nightMode = PreferenceStore.getInstance().getBoolean("prisario_night_mode", false);
    }

    /**
     * Lazy double-checked singleton: the unsynchronized null test skips locking once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * one.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls every listener in insertion order and skips null entries.
     */
    private void notifyListeners() {
        for (Object listener : listeners) {
            ThemeListener themeListener = (ThemeListener) listener;if (themeListener != null) {
                themeListener.onThemeChanged();
            }
        }
    }

    public void addListener(ThemeListener themeListener) {
        // The contains check keeps a listener from being registered twice, so it is notified at
        // most once per change.
        if (!listeners.contains(themeListener)) {
            listeners.add(themeListener);
        }
    }

    /**
     * Stores the index, persists it so loadStyle restores it on a later launch, then notifies
     * listeners.
     */
    public void setStyleIndex(int index) {
        styleIndex = index;
        PreferenceStore.getInstance().putInt("prisario_style_index", styleIndex);
        notifyListeners();
    }

    public void refreshState() {
    }

    public void resetStatusBar() {
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Pushes the new flag to the field, to BrowserConfig's defaults and to the stored preference,
     * then notifies listeners. isNightMode reads the preference, so the preference write is what
     * later colour lookups see.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        resetStatusBar();
        BrowserConfig.getInstance().getDefaults().nightMode = nightMode;
        PreferenceStore.getInstance().putBoolean("prisario_night_mode", nightMode);
        notifyListeners();
    }

    /**
     * Persists the path so loadStyle can restore it; listeners are not notified.
     */
    public void setSkinPath(String str) {
        skinPath = str;
        PreferenceStore.getInstance().putString("prisario_skin_path", skinPath);
    }

    public void applyToolbarTheme(Toolbar toolbar) {
        applyToolbarColor(toolbar, getToolbarColor());
    }

    /**
     * Tints the title and both toolbar icons with one colour; a null toolbar or a missing icon is
     * skipped.
     */
    public void applyToolbarColor(Toolbar toolbar, int color) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                // SRC_IN keeps the icon's shape (its alpha) and replaces its colour, so only the
                // opaque pixels take the tint.
                navIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                // Passes the filtered drawable back to the toolbar so the tinted icon is shown.
                toolbar.setNavigationIcon(navIcon);
            }
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    public void applyViewTheme(View view, boolean enabled) {
        applyThemeToView(view, enabled);
    }

    public void removeListener(ThemeListener themeListener) {
        listeners.remove(themeListener);
    }

    /**
     * Same pair of values as getBackgroundTextColor; getStatusBarColor, getNavigationBarColor and
     * getHeaderColor all delegate here.
     */
    public int getBackgroundColor() {
        return isNightMode() ? -15262943 : -1;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * Returns a new DefaultThemeStyle on each call while no style is loaded, so changes made to
     * that object are not kept.
     */
    public WallpaperConfig getStyle() {
        if (this.style != null) {
            return this.style;
        }
        return new DefaultThemeStyle();
    }

    public int getDividerColor() {
        return isNightMode() ? 234881023 : 218103808;
    }

    /**
     * In night mode this and the other text colour getters all return the same value; only the day
     * value differs.
     */
    public int getTextColorPrimary() {
        return isNightMode() ? -11775396 : -10066330;
    }

    public int getTextColorSecondary() {
        return isNightMode() ? -11775396 : -12237499;
    }

    public int getTextColorTertiary() {
        return isNightMode() ? -11775396 : -6710887;
    }

    /**
     * Builds a rounded, two-layer progress drawable: a track in a mode-dependent colour and a
     * progress bar in the accent colour.
     */
    public Drawable createProgressDrawable(Context context) {
        // Both layers use an 8dp corner radius converted to pixels, so the rounding looks the same
        // on every screen density.
        int cornerRadius = DensityUtils.dp2px(context, 8.0f);
        int trackColor = isNightMode() ? 0x1AFFFFFF : 0x29000000;
        // Both gradient stops use the same colour, so the shape fills as one solid colour.
        GradientDrawable trackShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{trackColor, trackColor});
        trackShape.setCornerRadius(cornerRadius);

        int progressColor = getAccentColor();
        GradientDrawable progressShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{progressColor, progressColor});
        progressShape.setCornerRadius(cornerRadius);
        // Wrapping the progress shape in a ClipDrawable lets the drawable's level decide how much
        // of the bar is drawn.
        ClipDrawable clipDrawable = new ClipDrawable(progressShape, 8388611, 1);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{trackShape, clipDrawable});
        // ProgressBar finds its layers by these standard ids. The progress id marks the layer
        // whose level follows the current progress, and the background id marks the fixed track.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public int getMajorTextColor() {
        return isNightMode() ? -11775396 : -13421773;
    }

    public int getMinorTextColor() {
        return isNightMode() ? -11775396 : -6710887;
    }

    /**
     * Takes the accent from the style's selectedIndexes array, indexed by styleIndex. Night mode
     * always takes entry 0. For example, with three entries and styleIndex 5 in day mode, the
     * index is out of range, so the fixed fallback constant is returned.
     */
    public int getAccentColor() {
        if (getStyle().selectedIndexes.length != 0) {
            if (isNightMode()) {
                return getStyle().selectedIndexes[0];
            }
            return styleIndex < getStyle().selectedIndexes.length ? getStyle().selectedIndexes[styleIndex] : -11890696;
        } else if (getStyle().mode) {
            return getFallbackAccentColor();
        } else {
            return -11890696;
        }
    }

    /**
     * Gives the accent only for portrait styles where styleIndex is within range. When mode is
     * set, the range comes from sizes; otherwise it comes from selectedIndexes. In every other
     * case it returns 0. Note that when mode is set, getAccentColor still prefers selectedIndexes
     * if that array is non-empty.
     */
    public int getConditionalAccentColor() {
        if (getStyle().portrait) {
            if (getStyle().mode) {
                if (styleIndex >= getStyle().sizes.length) {
                    return 0;
                }
            } else if (styleIndex >= getStyle().selectedIndexes.length) {
                return 0;
            }
            return getAccentColor();
        }
        return 0;
    }

    /**
     * Mirrors getConditionalAccentColor. Where that method yields an accent (portrait with an
     * in-range styleIndex), this one yields 0; otherwise it returns a fixed day colour. Night mode
     * always returns its own constant first.
     */
    public int getDisabledColor() {
        if (isNightMode()) {
            return 234881023;
        }
        if (getStyle().portrait) {
            if (getStyle().mode) {
                if (styleIndex < getStyle().sizes.length) {
                    return 0;
                }
            } else if (styleIndex < getStyle().selectedIndexes.length) {
                return 0;
            }
        }
        return 436207616;
    }

    /**
     * Uses the major text colour when the style is enabled, or when it is portrait and loading.
     * Otherwise it uses the primary icon colour.
     */
    public int getToolbarColor() {
        return ((getStyle().portrait && getStyle().isLoading()) || getStyle().isEnabled())
                ? getMajorTextColor()
                : getPrimaryIconColor();
    }

    /**
     * Same shape as getAccentColor, but over the sizes array: empty gives the fallback constant,
     * night takes entry 0, and day takes sizes[styleIndex] only when that index exists.
     */
    public int getFallbackAccentColor() {
        return getStyle().sizes.length == 0 ? -11890696 :
                isNightMode() ? getStyle().sizes[0] :
                        styleIndex < getStyle().sizes.length ? getStyle().sizes[styleIndex] : -11890696;
    }

    public int getBackgroundTextColor() {
        return isNightMode() ? -15262943 : -1;
    }

    public int getPrimaryIconColor() {
        return isNightMode() ? -11775396 : -1;
    }

    /**
     * The style must be assigned first, because the getStyle calls below supply its pageIndex and
     * title as defaults. Stored values win over those defaults when present.
     */
    public void loadStyle(WallpaperConfig homeWeatherStyle) {
        this.style = homeWeatherStyle;
        styleIndex = PreferenceStore.getInstance().getInt("prisario_style_index", getStyle().pageIndex);
        skinPath = PreferenceStore.getInstance().getString("prisario_skin_path", getStyle().title);
    }

    // Colors the view according to its string tag, then recurses into plain child views
    public void applyThemeToView(View view, boolean enabled) {
        int textColor;
        int backgroundColor;
        // A null view is ignored. Because the recursion stops here, a null child does not
        // interrupt the walk over its siblings.
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        // Views without a String tag get no colour of their own but are still descended into
        // below.
        if (tag != null && (tag instanceof String)) {
            String tagStr = (String) tag;
            // The branch order matters: a tag containing "color_background" or "color_divider" is
            // handled here even if it also contains "text" or "image", and "image_background" is
            // tested before the general "image" branch.
            if (tagStr.contains("color_background") || tagStr.contains("color_divider")) {
                boolean applyBackground = true;
                switch (tagStr) {
                    case "color_background_fff1f1f1":
                        backgroundColor = isNightMode() ? -15262943 : -921103;
                        break;
                    case "color_background_fff6f6f6":
                        if (isNightMode()) {
                            backgroundColor = 0;
                            break;
                        } else {
                            backgroundColor = -592138;
                            break;
                        }
                    case "color_divider_normal":
                        backgroundColor = getDividerColor();
                        break;
                    case "color_divider_title":
                        // Dividers tagged as titles use getDisabledColor, so in portrait styles
                        // with an in-range index they are set to 0.
                        backgroundColor = getDisabledColor();
                        break;
                    case "color_background_activity":
                        backgroundColor = getBackgroundColor();
                        break;
                    case "color_background_banner":
                        backgroundColor = isNightMode() ? -15262943 : -394758;
                        break;
                    case "color_background_content":
                        backgroundColor = isNightMode() ? -300871407 : -789517;
                        break;
                    case "color_background_title":
                        if (isNightMode()) {
                            backgroundColor = 0;
                            break;
                        } else {
                            // In day mode the title background follows getConditionalAccentColor,
                            // which gives 0 whenever the style does not qualify.
                            backgroundColor = getConditionalAccentColor();
                            break;
                        }
                    default:
                        // Generic form "prefix_kind_day_night": split[2] is the day hex and
                        // split[3] the night hex, each passed to parseColor. For example,
                        // "color_background_<day>_<night>" uses <night> when night mode is on.
                        String[] split = tagStr.split("_");
                        if (split.length >= 4) {
                            backgroundColor = parseColor(isNightMode() ? split[3] : split[2]);
                        } else {
                            // Tags with fewer than four parts, such as an unlisted
                            // "color_divider_x", leave the background untouched.
                            backgroundColor = 0;
                            applyBackground = false;
                        }
                }
                if (applyBackground) {
                    view.setBackgroundColor(backgroundColor);
                }
            } else if (tagStr.contains("image_background")) {
                // Recolours the existing background drawable instead of replacing it. Tag parts 2
                // and 3 are the day and night hex; a missing background or a shorter tag changes
                // nothing.
                Drawable drawable = view.getBackground();
                if (drawable != null) {
                    String[] split2 = tagStr.split("_");
                    if (split2.length >= 4) {
                        drawable.setColorFilter(parseColor(isNightMode() ? split2[3] : split2[2]), PorterDuff.Mode.SRC_IN);
                    }
                }
            } else if (tagStr.contains("text") || tagStr.contains("image")) {
                // In this branch the variable named backgroundColor holds the text, tint or
                // background colour chosen for the view; textColor is only an intermediate.
                boolean applyColor = true;
                switch (tagStr) {
                    case "color_text_major":
                        backgroundColor = getMajorTextColor();
                        break;
                    case "color_text_minor":
                        backgroundColor = getMinorTextColor();
                        break;
                    case "color_text_image_ffffffff_ff171b21":
                        if (isNightMode()) {
                            textColor = -15262943;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_text_image_4d000000":
                        backgroundColor = isNightMode() ? -11775396 : 1291845632;
                        break;
                    case "color_text_image_a6000000":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -1509949440;
                            break;
                        }
                    case "color_text_image_title":
                        backgroundColor = getToolbarColor();
                        break;
                    case "color_text_image_theme":
                        backgroundColor = getAccentColor();
                        break;
                    case "color_image_ad":
                        backgroundColor = isNightMode() ? -1711276033 : -1728053248;
                        break;
                    case "color_text_image_ffb2b2b2":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -5066062;
                            break;
                        }
                    // The "color_home_" tags depend on the style's loading state. While the style
                    // is loading they follow the day/night pair; otherwise both modes get the same
                    // fixed value.
                    case "color_home_text_image_ffb2b2b2":
                        if (getStyle().isLoading()) {
                            if (isNightMode()) {
                                textColor = -11775396;
                                backgroundColor = textColor;
                                break;
                            } else {
                                backgroundColor = -5066062;
                                break;
                            }
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_home_text_image_ff333333":
                        if (getStyle().isLoading()) {
                            if (isNightMode()) {
                                textColor = -11775396;
                                backgroundColor = textColor;
                                break;
                            } else {
                                backgroundColor = -13421773;
                                break;
                            }
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_home_text_image_ff555555":
                        if (getStyle().isLoading()) {
                            if (isNightMode()) {
                                textColor = -11775396;
                                backgroundColor = textColor;
                                break;
                            } else {
                                backgroundColor = -11184811;
                                break;
                            }
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_home_text_image_ff000000":
                        if (getStyle().isLoading()) {
                            backgroundColor = isNightMode() ? -11775396 : -16777216;
                            break;
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_home_text_image_ff999999":
                        if (getStyle().isLoading()) {
                            if (isNightMode()) {
                                textColor = -11775396;
                                backgroundColor = textColor;
                                break;
                            } else {
                                backgroundColor = -6710887;
                                break;
                            }
                        } else {
                            backgroundColor = -1;
                            break;
                        }
                    case "color_text_image_ffc1c1c1":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -4079167;
                            break;
                        }
                    case "color_text_image_ffbababa":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -4539718;
                            break;
                        }
                    case "color_text_image_ffc0c2c5":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -4144443;
                            break;
                        }
                    case "color_text_image_ff717171":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -9342607;
                            break;
                        }
                    case "color_text_image_ff707070":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -9408400;
                            break;
                        }
                    case "color_text_image_ff4c4c4c":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -11776948;
                            break;
                        }
                    case "color_text_image_ff333333":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -13421773;
                            break;
                        }
                    case "color_text_image_ffcccccc":
                        backgroundColor = isNightMode() ? -11775396 : -3355444;
                        break;
                    case "color_text_image_ff888888":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -7829368;
                            break;
                        }
                    case "color_text_image_ff777777":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -8947849;
                            break;
                        }
                    case "color_text_image_ff666666":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -10066330;
                            break;
                        }
                    case "color_text_image_ff1f1f1f":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -14737633;
                            break;
                        }
                    case "color_text_image_ff272727":
                        if (isNightMode()) {
                            textColor = -11775396;
                            backgroundColor = textColor;
                            break;
                        } else {
                            backgroundColor = -14211289;
                            break;
                        }
                    case "color_text_image_ffffffff":
                        backgroundColor = isNightMode() ? -11775396 : -1;
                        break;
                    case "color_image_minor":
                        backgroundColor = isNightMode() ? -11775396 : -6710887;
                        break;
                    case "color_image_major":
                        backgroundColor = isNightMode() ? -11775396 : -12237499;
                        break;
                    default:
                        // Fallback for "color_text_image_<day>_<night>": the split yields five
                        // parts, so split[3] is the day hex and split[4] the night hex. The named
                        // cases above have only four parts, so they need their own entries.
                        if (tagStr.contains("color_text_image")) {
                            String[] split3 = tagStr.split("_");
                            if (split3.length >= 5) {
                                textColor = parseColor(isNightMode() ? split3[4] : split3[3]);
                                backgroundColor = textColor;
                                break;
                            }
                        }
                        // Any other text or image tag leaves the view unchanged.
                        backgroundColor = 0;
                        applyColor = false;
                        break;
                }
                if (applyColor) {
                    // Masks the colour's alpha when the view is disabled. ANDing with this mask
                    // keeps only the top alpha bit, so an alpha of ff becomes 80, while an alpha
                    // below 80, such as 4d, becomes 0. With -1 the colour passes through
                    // unchanged.
                    int alpha = enabled ? -1 : 0x80FFFFFF;
                    if (view instanceof TextView) {
                        // EditText is checked inside the TextView test because it is a subclass.
                        // It receives the unmasked colour plus a hint colour, and its enabled
                        // state is not changed.
                        if (view instanceof EditText) {
                            ((EditText) view).setHintTextColor(isNightMode() ? -11775396 : -5066062);
                            ((EditText) view).setTextColor(backgroundColor);
                        } else {
                            ((TextView) view).setTextColor(alpha & backgroundColor);
                            // The enabled flag is applied together with the dimmed colour, so the
                            // look and the behaviour match.
                            view.setEnabled(enabled);
                        }
                    } else if (view instanceof ImageView) {
                        ((ImageView) view).setColorFilter(alpha & backgroundColor, PorterDuff.Mode.SRC_IN);
                        view.setEnabled(enabled);
                    } else {
                        // Views that are neither text nor images get the colour as their
                        // background, without the disabled mask.
                        view.setBackgroundColor(backgroundColor);
                    }
                }
            } else if ("color_progress_normal".equals(tagStr)) {
                // Each matching ProgressBar gets a newly built drawable in the current colours.
                if (view instanceof ProgressBar) {
                    ((ProgressBar) view).setProgressDrawable(createProgressDrawable(view.getContext()));
                }
            } else if ("color_view_alpha".equals(tagStr)) {
                // These alpha cases compare the whole tag, so only exact matches dim the view in
                // night mode; day mode restores full opacity.
                view.setAlpha(isNightMode() ? 0.72f : 1.0f);
            } else if ("color_view_alpha_deep".equals(view.getTag())) {
                view.setAlpha(isNightMode() ? 0.36f : 1.0f);
            } else if ("color_check_box".equals(view.getTag())) {
                // Tints the check box button with a colour state list built from a mode-dependent
                // normal colour and the accent colour.
                if (view instanceof AppCompatCheckBox) {
                    int normalColor = isNightMode() ? -11775396 : -3355444;
                    ((AppCompatCheckBox) view).setButtonTintList(ColorStateUtil.createColorStateList(normalColor, getAccentColor()));
                }
            } else if ("shape_check_box".equals(view.getTag()) && (view instanceof CheckBox)) {
                // Loads fresh drawables on every call, so tinting them here leaves other users of
                // the same resources untouched.
                Drawable checked = AppCompatResources.getDrawable(view.getContext(), CheckBoxResources.checkedIconRes);
                Drawable unchecked = AppCompatResources.getDrawable(view.getContext(), CheckBoxResources.uncheckedIconRes);
                // If either icon fails to load, the check box is left as it was.
                if (checked != null && unchecked != null) {
                    checked.setTint(getAccentColor());
                    int uncheckedColor = isNightMode() ? -11775396 : -3355444;
                    unchecked.setTint(uncheckedColor);
                    StateListDrawable states = new StateListDrawable();
                    // StateListDrawable uses the first state that matches, so the checked entry
                    // must be added before the catch-all unchecked entry.
                    states.addState(new int[]{android.R.attr.state_checked}, checked);
                    states.addState(new int[]{0}, unchecked);
                    ((CheckBox) view).setButtonDrawable(states);
                    // Clears the background so that only the new button drawable is drawn.
                    view.setBackground(null);
                }
            }
        }
        // Recurses into ordinary containers with the same enabled flag. A RecyclerView or
        // AdapterView is still coloured by its own tag, but its item views are not visited.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                applyThemeToView(viewGroup.getChildAt(childIndex), enabled);
            }
        }
    }

    /**
     * Shortcut that themes the tree with everything enabled, so no alpha masking is applied.
     */
    public void applyTheme(View view) {
        applyThemeToView(view, true);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Reads the stored preference on every call and refreshes the cached field, so a change saved
     * elsewhere in PreferenceStore takes effect on the next lookup.
     */
    public boolean isNightMode() {
        nightMode = PreferenceStore.getInstance().getBoolean("prisario_night_mode", false);
        return nightMode;
    }

    /**
     * Color.parseColor needs a leading '#', so one is added when missing; for example "ff333333"
     * becomes "#ff333333". Text that is not a valid colour makes Color.parseColor throw, and a
     * null argument fails at startsWith.
     */
    public int parseColor(String str) {
        String colorStr = str;
        if (!str.startsWith("#")) {
            colorStr = "#" + str;
        }
        return Color.parseColor(colorStr);
    }

    /**
     * Alias of isNightMode.
     */
    public boolean isNight() {
        return isNightMode();
    }

    /**
     * Alias of setNightMode, so it persists the flag and notifies listeners as well.
     */
    public void setNight(boolean night) {
        setNightMode(night);
    }

    public boolean isDarkTheme() {
        return isNightMode();
    }

    /** Whether night mode follows the system's dark setting instead of the app's own switch. */
    public boolean isFollowingSystem() {
        // Reads AppPreferences and not the night flag kept here; isNightMode does not consult this
        // setting.
        return AppPreferences.getInstance().isFollowSystemNight();
    }

    /**
     * Alias of setStyleIndex, so the index is persisted and listeners are notified.
     */
    public void setSkinIndex(int index) {
        setStyleIndex(index);
    }

    /** The chosen skin image (asset URL or file path) drawn behind the main screen's top bar. */
    public String getBackgroundPath() {
        return getSkinPath();
    }

    /** Called with false when the browser exits: no theme transition is running any more. */
    public void setActive(boolean active) {
        // Only sets the animating flag; it notifies no listener.
        setAnimating(active);
    }

    /**
     * Same as applyTheme: themes the whole tree with enabled set to true.
     */
    public void applyTo(View view) {
        applyTheme(view);
    }

    /**
     * Status bar, navigation bar and header all use the page background colour.
     */
    public int getStatusBarColor() {
        return getBackgroundColor();
    }

    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    /** The colour the main screen's header takes as the page scrolls under it. */
    public int getHeaderColor() {
        return getBackgroundColor();
    }

    /**
     * Both the general and the dialog text colour resolve to the major text colour.
     */
    public int getTextColor() {
        return getMajorTextColor();
    }

    public int getDialogTextColor() {
        return getMajorTextColor();
    }

    /**
     * Returns a style resource id held in StyleIds rather than a colour.
     */
    public int getDialogTheme() {
        return StyleIds.dialogTheme;
    }

    /**
     * Implemented by anything that must recolour itself after setNightMode or setStyleIndex;
     * register it with addListener and detach it with removeListener.
     */
    public interface ThemeListener {
        /**
         * Called synchronously on the thread that changed the theme, after the new value has been
         * stored.
         */
        void onThemeChanged();
    }
}
