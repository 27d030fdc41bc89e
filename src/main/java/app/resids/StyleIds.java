/*
 * Gives callers one static field per style, theme or card-background id, so code names these
 * resources through this class rather than through R directly. Each field is assigned once, when
 * the class is first loaded, and can be read from any thread after that.
 */
package app.resids;

import net.fast.web.browser.R;

/**
 * Style and theme ids, read from the generated R. Not final, like the app's other id holders: each read goes through the field.
 */
public abstract class StyleIds {
    public static int choiceDialogAnimation = R.style.choiceDialogAnimation;
    /** The home cards' backgrounds by theme (BrowserUtils.getThemeStyleRes): drawables. */
    public static int dayStyle = R.drawable.card_background_day;
    public static int defaultStyle = R.drawable.card_background_default;
    public static int dialogAnimation = R.style.dialogAnimation;
    public static int dialogTheme = R.style.dialogTheme;
    public static int menuDialogAnimation = R.style.menuDialogAnimation;
    public static int menuDialogTheme = R.style.menuDialogTheme;
    /**
     * nightStyle is the third card background, after dayStyle and defaultStyle. It reads
     * R.drawable, so set it as a view background, never as a theme.
     */
    public static int nightStyle = R.drawable.card_background_night;
    public static int popupAnimation = R.style.popupAnimation;
    public static int styleDefault = R.style.styleDefault;
    /**
     * The fields are in alphabetical order, so styleIndex10 and styleIndex11 come right after
     * styleIndex1 and before styleIndex2. The numbered set runs from styleIndex1 to styleIndex11,
     * with styleDefault beside it.
     */
    public static int styleIndex1 = R.style.styleIndex1;
    public static int styleIndex10 = R.style.styleIndex10;
    public static int styleIndex11 = R.style.styleIndex11;
    public static int styleIndex2 = R.style.styleIndex2;
    public static int styleIndex3 = R.style.styleIndex3;
    public static int styleIndex4 = R.style.styleIndex4;
    public static int styleIndex5 = R.style.styleIndex5;
    public static int styleIndex6 = R.style.styleIndex6;
    public static int styleIndex7 = R.style.styleIndex7;
    public static int styleIndex8 = R.style.styleIndex8;
    public static int styleIndex9 = R.style.styleIndex9;
    public static int styleLightDefault = R.style.styleLightDefault;
    public static int styleNightDefault = R.style.styleNightDefault;
    public static int styleNightTheme = R.style.styleNightTheme;
    public static int windowAnimation = R.style.windowAnimation;
}
