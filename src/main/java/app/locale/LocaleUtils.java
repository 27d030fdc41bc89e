package app.locale;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The device's language. It is read from the system resources, because the app's own
     * resources may already carry the language LocaleManager set.
     */
    public static Locale getLocale(Context context) {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
