package app.data;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import app.browser.AppPreferences;
import util.AppContextHolder;

/**
 * Robolectric gives every test a fresh application and data directory, while singletons live on
 * in the shared sandbox: this points them at the current application.
 */
final class DataTestSupport {

    private DataTestSupport() {
    }

    static void freshApp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        clear(BrowserDatabase.class, "instance");
        clear(AppPreferences.class, "instance");
    }

    static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
