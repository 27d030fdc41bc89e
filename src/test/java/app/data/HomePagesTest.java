/*
 * Tests the home page grid stored in the browser database, on a fresh database each time. The
 * first test checks the 13 default sites and their order. The second adds, rejects, edits,
 * reorders and deletes items the way the home page editor does, and reads the list back after
 * every step. Items are found again by the id set on insert.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import homepage.HomePageItem;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private BrowserDatabase db;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.freshApp();
        db = BrowserDatabase.getInstance();
    }

    /**
     * getHomePages returns an untyped list, read here as home page items.
     */
    @SuppressWarnings("unchecked")
    private List<HomePageItem> pages() {
        return db.getHomePages();
    }

    private static List<String> titles(List<HomePageItem> items) {
        List<String> titles = new ArrayList<>();
        for (HomePageItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void firstStartShowsTheDefaultSitesInOrder() {
        assertEquals(Arrays.asList("Google", "Gmail", "Amazon", "YouTube", "Facebook", "Instagram", "X",
                "Wikipedia", "Yahoo", "Booking", "CNN", "BBC", "Fox News"), titles(pages()));
        assertEquals("https://www.google.com", pages().get(0).getUrl());
    }

    @Test
    public void itemsAreAddedEditedReorderedAndDeleted() {
        HomePageItem added = new HomePageItem();
        added.setTitle("Example");
        added.setUrl("https://example.com");
        // Insert sets the new item's id, which find uses below.
        assertTrue(db.insertHomePage(added));
        HomePageItem duplicate = new HomePageItem();
        duplicate.setTitle("Again");
        duplicate.setUrl("https://example.com");
        // A second item with the same URL is refused even though its title differs.
        assertFalse(db.insertHomePage(duplicate));
        HomePageItem stored = find(pages(), added.getId());
        assertEquals("https://example.com", stored.getUrl());
        // 13 default sites plus the one added make 14.
        assertEquals(14, pages().size());

        // Edit, as HomeItemEditActivity's dialog does.
        stored.setTitle("Example Site");
        stored.setUrl("https://example.org");
        // The update reports one changed row.
        assertEquals(1, db.updateHomePage(stored));
        assertEquals("Example Site", find(pages(), added.getId()).getTitle());
        assertEquals("https://example.org", find(pages(), added.getId()).getUrl());

        // Reorder, as HomeItemEditActivity.canMove does: swap, renumber, save.
        List<HomePageItem> items = pages();
        Collections.swap(items, 0, 1);
        for (int i = 0; i < items.size(); i++) {
            // Sort values are renumbered 0 to n-1 after the swap, because updateHomePageSort saves
            // them as the items' new order.
            items.get(i).setSort(i);
        }
        db.updateHomePageSort(items);
        assertEquals(titles(items), titles(pages()));
        // After swapping the first two defaults, Gmail comes first.
        assertEquals("Gmail", pages().get(0).getTitle());

        db.deleteHomePage(find(pages(), added.getId()));
        // The delete brings the list back to the 13 default sites.
        assertEquals(13, pages().size());
        assertFalse(titles(pages()).contains("Example Site"));
    }

    private static HomePageItem find(List<HomePageItem> items, long id) {
        for (HomePageItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no home page with id " + id);
    }
}
