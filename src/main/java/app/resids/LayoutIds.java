package app.resids;

import net.fast.web.browser.R;

/**
 * Ids of layouts, read from the generated R.
 */
public abstract class LayoutIds {
    /** The user name and password fields of the HTTP authentication dialog. */
    public static int dialogHttpAuth = R.layout.dialog_http_auth;
    /** The file name field and size text of the download dialog. */
    public static int dialogDownload = R.layout.dialog_download;
    /** The redownload confirmation dialog. */
    public static int dialogConfirm = R.layout.dialog_confirm;
    /** The privacy policy screen: toolbar and scrolling policy text. */
    public static int activityPrivacyPolicy = R.layout.activity_privacy_policy;
    /** The home page: search toolbar, card grid, feed container, gift view and footer. */
    public static int homePage = R.layout.home_page;
    /** The error overlay: a round bordered reload button. */
    public static int overlay = R.layout.overlay;
    public static int dialogFrame = R.layout.dialog_frame;
    public static int dialogAddHomeItem = R.layout.dialog_add_home_item;
    public static int dialogShortcut = R.layout.dialog_shortcut;
    public static int downloadSelectDialog = R.layout.download_select_dialog;
    public static int downloadSelectItem = R.layout.download_select_item;
    /** The browser's main menu (MainMenuDialog). */
    public static int mainMenuDialog = R.layout.main_menu_dialog;
    /** The image mode picker opened from the main menu. */
    public static int imageModeDialog = R.layout.image_mode_dialog;
    /** The "more" panel of the main menu (BrowserMenuDialog). */
    public static int menuDialog = R.layout.menu_dialog;
    /** The text size panel opened from the "more" panel. */
    public static int textSizeDialog = R.layout.text_size_dialog;
    /** The brightness dialog's seek bar and follow-system box. */
    public static int dialogBrightness = R.layout.dialog_brightness;
    /** The skin picker panel. */
    public static int dialogImagePicker = R.layout.dialog_image_picker;
    /** One skin thumbnail of the skin picker. */
    public static int itemImagePicker = R.layout.item_image_picker;
    /** The picture crop screen (CropImageActivity), a window the size of the screen. */
    public static int activityCropImage = R.layout.activity_crop_image;
    /** The home icon crop screen (HomeIconCropActivity), a square window. */
    public static int activityHomeIconCrop = R.layout.activity_home_icon_crop;
    /** The main browser screen (MainActivity). */
    public static int activityMain = R.layout.activity_main;
    /** The ongoing notification with the weather and shortcut buttons. */
    public static int notificationWeather = R.layout.notification_weather;
    /** The ongoing notification with the search shortcut buttons. */
    public static int notificationSearch = R.layout.notification_search;
    /** A screen that hosts one fragment in fragmentContainer. */
    public static int activityFragmentContainer = R.layout.activity_fragment_container;
    /** The search screen: input bar, suggestions, past-search labels, page and clipboard cards. */
    public static int fragmentSearch = R.layout.fragment_search;
    /** The search-engine choice popup. */
    public static int searchEnginePopup = R.layout.search_engine_popup;
    public static int downloadFinishWindow = R.layout.download_finish_window;
    /** The tab manager's page body (deck and list), its cards in list and grid mode, and the view-mode dialog. */
    public static int tabsFragment = R.layout.tabs_fragment;
    public static int tabItem = R.layout.tab_item;
    public static int tabItemAlt = R.layout.tab_item_alt;
    public static int dialogViewMode = R.layout.dialog_view_mode;
    /** The bookmark manager: toolbar, selection and search bars, list, multi-select bar. */
    public static int bookmarkListFragment = R.layout.bookmark_list_fragment;
    /** The folder tree shown to move items or pick a parent folder. */
    public static int folderTreeFragment = R.layout.folder_tree_fragment;
    /** The new-folder form: name and parent folder. */
    public static int newFolderFragment = R.layout.new_folder_fragment;
    /** Page 0 of the add-bookmark dialog: title, URL, folder, home page option. */
    public static int fragmentBookmarkAdd = R.layout.fragment_bookmark_add;
    /** Page 1 of the add-bookmark dialog: the folder picker with search and add-folder bars. */
    public static int fragmentBookmarkFolder = R.layout.fragment_bookmark_folder;
    /** A folder row of the add-bookmark dialog's picker. */
    public static int itemBookmarkFolder = R.layout.item_bookmark_folder;
    /** A bookmark or folder row of the bookmark manager. */
    public static int bookmarkDetailItem = R.layout.bookmark_detail_item;
    /** A folder row of the folder tree. */
    public static int bookmarkEntryTile = R.layout.bookmark_entry_tile;
    /** A bookmark or history suggestion row: icon, URL, title, action. */
    public static int suggestionItem = R.layout.suggestion_item;
    /** A past-search suggestion row: text and action. */
    public static int searchHistoryItem = R.layout.search_history_item;
    /** A word suggestion row: text and action. */
    public static int suggestionTextItem = R.layout.suggestion_text_item;
    /** The add-bookmark dialog's pager. */
    public static int bookmarkPager = R.layout.bookmark_pager;
    /** The weather unit screen: toolbar and the temperature, wind speed and pressure rows. */
    public static int activityUnitSetting = R.layout.activity_unit_setting;
    /** One unit choice: check box and text. */
    public static int itemUnitOption = R.layout.item_unit_option;
    /** A suggested city row (one text line). */
    public static int autoCompleteTextItem1 = R.layout.auto_complete_text_item_1;
    /** A found city row (one text line). */
    public static int autoCompleteTextItem2 = R.layout.auto_complete_text_item_2;
    /** The downloads list screen: toolbar, type bar, list, selection and bottom bars. */
    public static int fragmentDownload = R.layout.fragment_download;
    /** A section title row of the downloads list. */
    public static int titleEntrySimple = R.layout.title_entry_simple;
    /** A download row: icon, name, status, sizes, state button and more button. */
    public static int downloadEntryFull = R.layout.download_entry_full;
    /** The saved offline pages screen, hosting one fragment in fragmentContainer. */
    public static int activityOfflineWeb = R.layout.activity_offline_web;
    /** The video screen: toolbar and web view. */
    public static int activityVideoPlay = R.layout.activity_video_play;
    /** The page-images picker: toolbar, select-all, grid and download button. */
    public static int activitySelectDownload = R.layout.activity_select_download;
    /** One image tile of the page-images picker. */
    public static int itemSelectDownload = R.layout.item_select_download;
    /** The add-picture tile of the skin list. */
    public static int imageActionItem = R.layout.image_action_item;
    /** One skin picture tile of the skin list. */
    public static int imageItem = R.layout.image_item;
    // Settings screens and their dialogs (helper "settings").
    public static int activitySetting = R.layout.activity_setting;
    public static int activityNightMode = R.layout.activity_night_mode;
    public static int activityQuickFlipSetting = R.layout.activity_quick_flip_setting;
    public static int activityClearData = R.layout.activity_clear_data;
    public static int activityNotification = R.layout.activity_notification;
    public static int activity_default_browser = R.layout.activity_default_browser;
    public static int activity_ignore_ssl_error = R.layout.activity_ignore_ssl_error;
    public static int dialog_ssl_error_help = R.layout.dialog_ssl_error_help;
    public static int dialogIgnoreSsl = R.layout.dialog_ignore_ssl;
    public static int dialogBrowserChooser = R.layout.dialog_browser_chooser;
    public static int itemBrowserChooser = R.layout.item_browser_chooser;
    public static int dialogClearData = R.layout.dialog_clear_data;
    public static int dialogSleepTimer = R.layout.dialog_sleep_timer;
    public static int dialogExit = R.layout.dialog_exit;
    public static int dialogDefaultApps = R.layout.dialog_default_apps;
    /** The theme screen (ThemeActivity): add-skin button, skin, colour and wallpaper grids. */
    public static int activityTheme = R.layout.activity_theme;
    /** The home item edit screen (HomeItemEditActivity), its rows and its edit dialog. */
    public static int activityHomeItemEdit = R.layout.activity_home_item_edit;
    public static int itemHomeItemEdit = R.layout.item_home_item_edit;
    public static int dialogHomeItemEdit = R.layout.dialog_home_item_edit;
    /** The home-screen widgets and the bookmark widget's list row. */
    public static int widgetSearchBar = R.layout.widget_search_bar;
    public static int widgetSearchShortcut = R.layout.widget_search_shortcut;
    public static int widgetBookmark = R.layout.widget_bookmark;
    public static int bookmarkItem = R.layout.widget_bookmark_item;
    /** The gift screen shown in place of an ad (GiftDisplayActivity). */
    public static int activityGiftDisplay = R.layout.activity_gift_display;
}
