package app.util;

import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /** The element count, 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }

    /** True when index is not a valid position in the list; a null list has none. */
    public static boolean isInvalidIndex(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }
}
