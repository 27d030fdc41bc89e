package app.tabmode;

import app.store.PrefsManager;

/**
 * Browsing-mode flags shared by the tab screens: whether private (traceless) tabs are the ones in
 * use, the quick cookie switch of the main menu, and desktop mode.
 * The private flag and the cookie switch live for the process; desktop mode is the stored user
 * agent setting ("prisario_web_view_agent", 1 = desktop).
 */
public class TabIdProvider {

    private static final TabIdProvider INSTANCE = new TabIdProvider();

    private boolean incognito;
    private boolean cookieBlocked;

    private TabIdProvider() {
    }

    public static TabIdProvider getInstance() {
        return INSTANCE;
    }

    /** True while private (traceless) tabs are the ones shown and opened. */
    public boolean isIncognito() {
        return incognito;
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    public boolean isTraceless() {
        return isIncognito();
    }

    /** The tab manager's private page is the grid page, so "deck mode" is the private flag. */
    public boolean isDeckMode() {
        return isIncognito();
    }

    public void setDeckMode(boolean deckMode) {
        setIncognito(deckMode);
    }

    /** Private mode draws the toolbars dark. */
    public boolean isDarkMode() {
        return isIncognito();
    }

    public boolean isOverlayDark() {
        return isIncognito();
    }

    public boolean isActive() {
        return isIncognito();
    }

    public boolean isEnabled() {
        return isIncognito();
    }

    /** The main menu's cookie switch; when on, pages get no cookies. */
    public boolean isCookieBlocked() {
        return cookieBlocked;
    }

    public void setCookieBlocked(boolean cookieBlocked) {
        this.cookieBlocked = cookieBlocked;
    }

    public boolean isDesktopMode() {
        return PrefsManager.getInstance().getInt("prisario_web_view_agent", 0) == 1;
    }

    public void setDesktopMode(boolean desktopMode) {
        PrefsManager.getInstance().putInt("prisario_web_view_agent", desktopMode ? 1 : 0);
    }

    /** The id of the mode in use, as tabs report it in getTabId(): 1 for private, 0 for normal. */
    public int getCurrentId() {
        return isIncognito() ? 1 : 0;
    }
}
