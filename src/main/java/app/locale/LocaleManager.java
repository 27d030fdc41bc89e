package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import util.AppContextHolder;

/** Applies the app's language: English when the user switched to it, else the provider's locale. */
public final class LocaleManager {

    /** Says which language the app shows. */
    public interface LocaleProvider {
        Locale getLocale();

        boolean isSwitchEnglish();
    }

    private static LocaleProvider provider;

    private LocaleManager() {
    }

    /** Keeps the provider and applies its language to the application's resources at once. */
    public static void setLocaleProvider(LocaleProvider localeProvider) {
        provider = localeProvider;
        Context context = AppContextHolder.getInstance().getContext();
        updateConfiguration(context, new Configuration(context.getResources().getConfiguration()));
    }

    /** Sets the app's language on the configuration and updates the context's resources with it. */
    public static void updateConfiguration(Context context, Configuration configuration) {
        configuration.setLocale(provider.isSwitchEnglish() ? Locale.ENGLISH : provider.getLocale());
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
