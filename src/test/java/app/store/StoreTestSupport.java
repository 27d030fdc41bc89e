package app.store;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import util.AppContextHolder;

/**
 * Robolectric gives every test a fresh application and data folder, while the BookmarkDatabase
 * singleton lives on in the shared sandbox: this builds a new one on the current application.
 */
public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    public static BookmarkDatabase freshBookmarkDatabase() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Field instance = BookmarkDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return BookmarkDatabase.getInstance();
    }
}
