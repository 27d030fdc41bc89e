/*
 * Picks a bookmark comparator from a sort mode and caches it; the mode is saved under
 * KEY_MARKDOWN_SORT_BY, read when an instance is built, and defaults to 1. Mode 0 orders by a
 * title sort key, 2 by creation time newest first, and 3 by type. Every other value, including the
 * default 1, orders by update time newest first. setSortMode saves the new mode and rebuilds the
 * cached comparator, so getComparator reflects the change at once. In every mode, null items sort
 * after non-null ones.
 */
package app.browser;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.text.ClipboardHelper;

public class BookmarkSorter {

    private static volatile BookmarkSorter instance;
    /**
     * Only 0, 2 and 3 select their own ordering; any other int falls back to update-time order.
     */
    private int sortMode;
    /**
     * Built lazily by getComparator and replaced by setSortMode; null until one of them runs.
     */
    private Comparator comparator;

    public static BookmarkSorter getInstance() {
        if (instance == null) {
            synchronized (BookmarkSorter.class) {
                if (instance == null)
                    instance = new BookmarkSorter();
            }
        }
        return instance;
    }

    public BookmarkSorter() {
        this.sortMode = AppPreferences.getInstance().getInt(AppPreferences.KEY_MARKDOWN_SORT_BY, 1);
    }

    public Comparator createComparator() {
        Comparator comparator1;
        if (sortMode == 0) {
            comparator1 = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem m1, BookmarkItem m2) {
                    return compareItems(m1, m2);
                }

                public int compareItems(BookmarkItem m1, BookmarkItem m2) {
                    // The same null rule is in each branch: null against non-null returns 1, so
                    // nulls end up last, and two nulls compare equal.
                    if (m1 == null) {
                        return (m2 == null) ? 0 : 1;
                    } else if (m2 == null) {
                        return -1;
                    }
                    // Ascending by the strings that ClipboardHelper.getSortKey derives from the
                    // titles.
                    return ClipboardHelper.getSortKey(m1.getTitle()).compareTo(ClipboardHelper.getSortKey(m2.getTitle()));
                }
            };
        } else if (sortMode == 2) {
            comparator1 = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem m1, BookmarkItem m2) {
                    return compareItems(m1, m2);
                }

                public int compareItems(BookmarkItem m1, BookmarkItem m2) {
                    if (m1 == null) {
                        return (m2 == null) ? 0 : 1;
                    } else if (m2 == null) {
                        return -1;
                    }
                    // The arguments are swapped so larger creation times come first, e.g. 200
                    // before 100.
                    return Long.compare(m2.getCreateTime(), m1.getCreateTime());
                }
            };
        } else if (sortMode == 3) {
            comparator1 = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem m1, BookmarkItem m2) {
                    return compareItems(m1, m2);
                }

                public int compareItems(BookmarkItem m1, BookmarkItem m2) {
                    if (m1 == null) {
                        return (m2 == null) ? 0 : 1;
                    } else if (m2 == null) {
                        return -1;
                    }
                    // Descending by type: for m1 of type 5 and m2 of type 2, this gives 2 - 5 =
                    // -3, so the type-5 item sorts first.
                    return m2.getType() - m1.getType();
                }
            };
        } else {
            comparator1 = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem m1, BookmarkItem m2) {
                    return compareItems(m1, m2);
                }

                public int compareItems(BookmarkItem m1, BookmarkItem m2) {
                    if (m1 == null) return (m2 == null) ? 0 : 1;
                    else if (m2 == null) return -1;
                    return Long.compare(m2.getUpdateTime(), m1.getUpdateTime());
                }
            };
        }
        return comparator1;
    }

    public Comparator getComparator() {
        if (comparator == null) {
            comparator = createComparator();
        }
        return comparator;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        // Saved before the comparator is rebuilt; apply updates the in-memory preference at once.
        AppPreferences.getInstance().putInt3(
                AppPreferences.KEY_MARKDOWN_SORT_BY, this.sortMode);
        comparator = createComparator();
    }

    /**
     * Any exception thrown while sorting, including one from the comparator, is discarded, and the
     * caller gets no sign that sorting stopped.
     */
    public static void sortSafely(List list, Comparator comparator) {
        try {
            Collections.sort(list, comparator);
        } catch (Exception e) {
        }
    }
}
