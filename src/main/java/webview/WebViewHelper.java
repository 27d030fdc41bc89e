package webview;

import android.app.Activity;
import android.content.res.Configuration;

import app.locale.LocaleManager;

/**
 * Shows a changed interface language: applies it through LocaleManager to the application and
 * to the screen, then rebuilds the screen so its texts are loaded again.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void refresh(Activity activity) {
        LocaleManager.updateConfiguration(activity.getApplicationContext(),
                new Configuration(activity.getApplicationContext().getResources().getConfiguration()));
        LocaleManager.updateConfiguration(activity, new Configuration(activity.getResources().getConfiguration()));
        activity.recreate();
    }
}
