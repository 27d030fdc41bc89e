package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects in memory under a key for the life of the process, for state that is too large
 * or not parcelable enough for a saved-instance Bundle (lists of items, web view states).
 */
public final class BundleStorage {

    private static final Map<String, Object> store = new HashMap<>();

    private BundleStorage() {
    }

    public static synchronized void put(String key, Object value) {
        store.put(key, value);
    }

    /** The object stored under key, or null; remove drops it from the store as it is read. */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? store.remove(key) : store.get(key);
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    public static Object load(String key, boolean remove) {
        return get(key, remove);
    }

    public static Object restore(String key, boolean remove) {
        return get(key, remove);
    }
}
