package app.resids;

import net.fast.web.browser.R;

/**
 * Colour ids, read from the generated R. Not final, like the app's other id holders: each read goes through the field.
 */
public abstract class ColorIds {
    public static int THEME_COLOR_DAY = R.color.THEME_COLOR_DAY;
    public static int THEME_COLOR_NIGHT = R.color.THEME_COLOR_NIGHT;
    public static int accent = R.color.accent;
    public static int currentTabTitle = R.color.currentTabTitle;
    public static int fileTypeApk = R.color.fileTypeApk;
    public static int fileTypeAudio = R.color.fileTypeAudio;
    public static int fileTypeImage = R.color.fileTypeImage;
    public static int fileTypeOther = R.color.fileTypeOther;
    public static int fileTypePdf = R.color.fileTypePdf;
    public static int fileTypeText = R.color.fileTypeText;
    public static int fileTypeVideo = R.color.fileTypeVideo;
    public static int folderSelected = R.color.folderSelected;
    public static int gift_install_background = R.color.gift_install_background;
    public static int rippleColor = R.color.rippleColor;
}
