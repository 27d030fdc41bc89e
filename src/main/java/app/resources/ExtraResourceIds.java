package app.resources;

import net.fast.web.browser.R;

/**
 * Values lie above every ResourceIds value; 2131820547 is 0x7f110003.
 */
public abstract class ExtraResourceIds {
    public static int res_7f110003 = 2131820547;
    public static int res_7f110004 = 2131820548;
    /** Themes of app.dialog.BaseDialog: drawn behind the status bar, or not. */
    public static int immersiveTheme = R.style.immersiveDialogTheme;
    public static int defaultTheme = R.style.defaultDialogTheme;
}
