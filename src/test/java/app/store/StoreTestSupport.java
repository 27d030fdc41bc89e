package app.store;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import util.AppContextHolder;

/**
 * Robolectric gives every test a fresh application and data folder, while the app's singletons
 * live on in the shared sandbox: these drop them, so they are built again on the current application.
 */
public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    public static void freshSingletons(Class<?>... types) throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static BookmarkDatabase freshBookmarkDatabase() throws Exception {
        freshSingletons(BookmarkDatabase.class);
        return BookmarkDatabase.getInstance();
    }
}
