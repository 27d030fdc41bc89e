package config;

/**
 * The browser's built-in defaults: each applies to a setting until the user stores a value of
 * their own under the setting's preference key.
 */
public class BrowserConfig {

    /** Default values, one field per setting; the comment names the preference key. */
    public static class Defaults {
        /** prisario_search_engine: an index into SearchUrlUtils' engine table, 0 = Google. */
        public int defaultSearchEngine = 0;
        /** prisario_load_image_mode: 0 loads images, 1 and 2 are the two no-image modes. */
        public int defaultImageMode = 0;
        /** prisario_text_size_change: the page text size in percent. */
        public int textSize = 100;
        /** prisario_quick_page_flip_enable. */
        public boolean quickPageFlipEnabled = false;
        /** prisario_quick_page_flip_index: 1, 2 or 3; 1 flips with the volume keys. */
        public int quickPageFlipIndex = 1;
        /** prisario_restore_trace_web: reopen the last session's tabs on start. */
        public boolean restoreTraceWeb = true;
        /** prisario_side_slip_back_forward: a sideways fling goes back or forward. */
        public boolean sideSlipBackForward = false;
        /** key_auto_adjust_toolbars_color: tint the toolbar with the page's colour. */
        public boolean autoAdjustToolbarsColor = false;
        /** prisario_cookies_enable. */
        public boolean cookiesEnabled = true;
        /** Whether this build runs the ad-block scripts at all. */
        public boolean adBlockSupported = true;
        /** prisario_ad_block. */
        public boolean adBlockDefault = true;
        /** The current night mode, kept here by ThemeManager for the web pages. */
        public boolean nightMode = false;
    }

    /** Lets the app adjust the defaults. */
    public interface Listener {
        /** Called once, when the listener is added, with the defaults it may change. */
        void onConfigure(Defaults defaults);
    }

    private static final BrowserConfig INSTANCE = new BrowserConfig();

    private static volatile boolean fullScreen;

    private final Defaults defaults = new Defaults();

    private BrowserConfig() {
    }

    public static BrowserConfig getInstance() {
        return INSTANCE;
    }

    public Defaults getDefaults() {
        return defaults;
    }

    /** Add listeners before anything reads the defaults, as the Application does at start. */
    public void addListener(Listener listener) {
        listener.onConfigure(defaults);
    }

    /** Marks that a screen asked for full-screen display. Nothing reads the flag yet. */
    public static void setFullScreen(boolean enable) {
        fullScreen = enable;
    }
}
