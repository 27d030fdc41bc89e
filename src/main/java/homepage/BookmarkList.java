/*
 * Keeps two lists, items and homeItems, which insertItem grows together at the same index. It also
 * holds a comparator that orders bookmarks by folder level.
 */
package homepage;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 书签列表数据集
 */
public class BookmarkList {

    private final Comparator  comparator;
    private final List<BookmarkItem> items;
    private final List        homeItems;

    public BookmarkList() {
        // Orders by ascending folder level with null first: null against an item gives -1, two
        // nulls give 0, and levels 2 and 3 give -1.
        this.comparator = new Comparator() {
            public int compareItems(BookmarkItem first, BookmarkItem second) {
                if(second == null) {
                    return first == null ? 0 : 1;
                } else {
                    return first == null?-1:first.getFolderLevel() - second.getFolderLevel();
                }
            }

            @Override
            public int compare(Object first, Object second) {

                Object o1 = first;
                Object o2 = second;
                return this.compareItems((BookmarkItem)o1, (BookmarkItem)o2);
            }
        };
        this.items = new ArrayList();
        this.homeItems = new ArrayList();
    }

    public List<BookmarkItem> getItems() {
        return this.items;
    }

    public List getHomeItems() {
        return this.homeItems;
    }

    public Comparator getComparator() {
        return this.comparator;
    }

    public int insertItem(BookmarkItem item) {
        if(item == null) {
            return -1;
        } else if(this.items.size() != this.homeItems.size()) {
            return -1;
        } else if(item.getParentId() == -1) {
            if(!this.items.isEmpty()) {
                this.items.add(1, item);
                this.homeItems.add(1, item);
                return 1;
            } else {
                return -1;
            }
        } else {
            int parentIndex = 0;

            for(int index = 0; index < this.items.size(); ++index) {
                BookmarkItem t = (BookmarkItem)this.items.get(index);
                if(t.getId() == item.getParentId()) {
                    parentIndex = index;
                    break;
                }
            }

            // parentIndex stays 0 when no id matches, so only a parent found at index 1 or later
            // is accepted. Example: ids [1, 5, 7] and parentId 5 put the item at index 2 and
            // return 2.
            if(parentIndex <= 0) {
                return -1;
            } else {
                this.items.add(parentIndex + 1, item);
                this.homeItems.add(parentIndex + 1, item);
                return parentIndex + 1;
            }
        }
    }

}
