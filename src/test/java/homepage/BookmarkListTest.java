/*
 * Checks where BookmarkList.insertItem places an item, given the parallel items and home-items
 * lists. A child goes right after its parent and a top item after the first entry, and the index
 * is returned; an unknown parent gives -1 and adds nothing.
 */
package homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListTest {

    private static BookmarkItem item(int id, int parentId) {
        BookmarkItem item = new BookmarkItem();
        item.setId(id);
        item.setParentId(parentId);
        return item;
    }

    @Test
    public void insertsAChildRightAfterItsParentAndATopItemAfterTheFirst() {
        BookmarkList list = new BookmarkList();
        // The same objects go into both lists, so the two lists start in step.
        list.getItems().add(item(1, 0));
        list.getHomeItems().add(list.getItems().get(0));
        list.getItems().add(item(2, 0));
        list.getHomeItems().add(list.getItems().get(1));

        BookmarkItem child = item(3, 2);
        // Parent id 2 sits at index 1, so the child is inserted at index 2 in both lists.
        assertEquals(2, list.insertItem(child));
        assertSame(child, list.getItems().get(2));
        assertSame(child, list.getHomeItems().get(2));

        // Parent -1 counts as top level here and lands at index 1, after the first item.
        assertEquals(1, list.insertItem(item(4, -1)));
        // No item has id 99, so -1 comes back and the size stays 4: two items, the child and the
        // top item.
        assertEquals(-1, list.insertItem(item(5, 99)));
        assertEquals(4, list.getItems().size());
    }
}
