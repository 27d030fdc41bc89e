package app.settings;

/**
 * Both ids are mutable statics, read each time a check box tagged "shape_check_box" is themed.
 */
public abstract class CheckBoxResources {

    // Drawable resource ids for the checked and unchecked check box states
    public static int checkedIconRes = 2131165803;
    public static int uncheckedIconRes = 2131165804;
}
