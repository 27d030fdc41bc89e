package app.res.value;

import net.fast.web.browser.R;

/**
 * Non-final static resource ids; callers read the value at use time.
 */
public abstract class LayoutRes {
    public static int layoutOne = 2131493063;
    public static int layoutTwo = 2131493179;
    /** Home grid cards: text, weather, header (simple text), temperature, add (empty) and site cards. */
    public static int itemHomeText = R.layout.item_home_text;
    public static int itemHomeWeather = R.layout.item_home_weather;
    public static int itemHomeSimpleText = R.layout.item_home_simple_text;
    public static int itemHomeTemperature = R.layout.item_home_temperature;
    public static int itemHomeEmpty = R.layout.item_home_empty;
    public static int itemHomeSite = R.layout.item_home_site;
    public static int FILE_NAME_DIALOG = R.layout.file_name_dialog;
    public static int EDIT_NAME_DIALOG = R.layout.edit_name_dialog;
    public static int EDIT_BOOKMARK_DIALOG = R.layout.edit_bookmark_dialog;
    public static int itemHistory = R.layout.item_history;
    public static int itemHistorySimple = R.layout.item_history_simple;
    /** A saved offline page row. */
    public static int itemFile = R.layout.item_file;
    /** A file-type card of the downloads type bar. */
    public static int itemFileType = R.layout.item_file_type;
    /** One photo slot of the feedback screen: the photo with its remove overlay, or the add button. */
    public static int itemAddPhoto = R.layout.item_add_photo;
    /** The frame of app.dialog.BaseDialog: a close button over the content frame. */
    public static int dialogBaseLayout = R.layout.dialog_base_layout;
}
