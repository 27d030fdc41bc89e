package app.listeners;

import app.settings.ThemeManager;
import config.BrowserConfig;

/**
 * Adjusts the browser defaults at start: the web pages' night flag starts from the stored night
 * mode, which ThemeManager keeps in step from then on.
 */
public class BrowserConfigListener implements BrowserConfig.Listener {

    @Override
    public void onConfigure(BrowserConfig.Defaults defaults) {
        defaults.nightMode = ThemeManager.getInstance().isNightMode();
    }
}
