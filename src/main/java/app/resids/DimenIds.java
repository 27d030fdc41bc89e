package app.resids;

import net.fast.web.browser.R;

/**
 * Dimension ids, read from the generated R. Not final, like the app's other id holders: each read goes through the field.
 */
public abstract class DimenIds {
    public static int adBottomMargin = R.dimen.adBottomMargin;
    public static int bottom_bar_height = R.dimen.bottom_bar_height;
    public static int dialogLandscapeWidth = R.dimen.dialogLandscapeWidth;
    public static int itemHeight = R.dimen.itemHeight;
    public static int itemPadding = R.dimen.itemPadding;
    public static int landscapeDialogWidth = R.dimen.landscapeDialogWidth;
    public static int menuDialogLandscapeWidth = R.dimen.menuDialogLandscapeWidth;
    public static int menuLandscapeWidth = R.dimen.menuLandscapeWidth;
    public static int popupItemHeight = R.dimen.popupItemHeight;
    public static int search_box_radius = R.dimen.search_box_radius;
    public static int top_bar_height = R.dimen.top_bar_height;
    public static int dialogHeight = R.dimen.dialog_height;
    public static int bottomBarHeight = R.dimen.bottom_bar_height;
}
