package app.listeners;

import common.AppSettings;
import util.AppConfig;

/** The Application's listener on settings written through AppSettings: logs each change. */
public class AppSettingsListener implements AppSettings.Listener {

    @Override
    public void onSettingChanged(String key) {
        AppConfig.log("AppSettings", "setting changed: " + key);
    }
}
