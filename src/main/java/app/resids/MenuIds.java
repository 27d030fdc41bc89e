package app.resids;

import net.fast.web.browser.R;

/**
 * Ids of toolbar menus, read from the generated R.
 */
public abstract class MenuIds {
    /** The bookmark screen's toolbar: check mode and more. */
    public static int bookmarkList = R.menu.bookmark_list;
    /** The downloads screen's toolbar: reset filter and more. */
    public static int downloadMenu = R.menu.download_menu;
}
