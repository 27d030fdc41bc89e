/*
 * Drives the history screen end to end in Robolectric. setUp seeds a fresh bookmark database with
 * three visits, and open() reaches the screen through the main menu and waits for its list. Each
 * test then acts on rows found by title. shown() reads the adapter's items with the day headers
 * included, so a title's index in shown() is the position that rowOf passes to row(). Results are
 * checked both on screen and in the database, and waitUntil polls wherever the outcome lands after
 * the action.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.BookmarkScreenTest.choosePopupItem;
import static com.prisario.browser.activity.BookmarkScreenTest.idle;
import static com.prisario.browser.activity.BookmarkScreenTest.launchMain;
import static com.prisario.browser.activity.BookmarkScreenTest.openFromMenu;
import static com.prisario.browser.activity.BookmarkScreenTest.pressInDialog;
import static com.prisario.browser.activity.BookmarkScreenTest.row;
import static com.prisario.browser.activity.BookmarkScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import net.fast.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bookmark.HistoryFragment;
import app.browser.ui.AppState;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;
import app.store.StoreTestSupport;

/** The history screen as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HistoryScreenTest {

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    private BookmarkDatabase db;
    private HistoryActivity activity;
    private HistoryFragment history;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        db = StoreTestSupport.freshBookmarkDatabase();
        // Visits fall at now, one second earlier and ten days earlier; the first test expects the
        // first two under the today header and the third under the earlier one.
        long now = System.currentTimeMillis();
        visit("Old", "https://old.example/", now - 10 * DAY);
        visit("Two", "https://two.example/", now - 1000);
        visit("One", "https://one.example/", now);
    }

    private void visit(String title, String url, long time) {
        UserHistoryItem item = UserHistoryItem.create(title, url);
        item.setTime(time);
        db.insertHistoryEntry(item);
    }

    private void open() throws InterruptedException {
        MainActivity main = launchMain();
        activity = openFromMenu(main, ViewIds.historyItem, HistoryActivity.class);
        history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        list = history.getView().findViewById(R.id.recycler_view);
        // Waits until the adapter holds a row, so no test reads a list that is still empty.
        waitUntil(() -> history.adapter.getItemCount() > 0);
    }

    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        // Every item is cast to UserHistoryItem, day headers too; the first test's expected list
        // shows that headers carry their label as title.
        for (Object item : history.adapter.getHistoryItems()) {
            titles.add(((UserHistoryItem) item).getTitle());
        }
        return titles;
    }

    private RecyclerView.ViewHolder rowOf(String title) {
        // Headers are counted, so the index is the row's adapter position; a title that is not
        // shown gives -1 and fails here with its name.
        int index = shown().indexOf(title);
        assertTrue(title + " not shown", index >= 0);
        return row(list, index);
    }

    @Test
    public void listsVisitsUnderDayHeadersAndOpensATappedRow() throws Exception {
        open();
        assertEquals(Arrays.asList(activity.getString(R.string.labelToday), "One", "Two",
                activity.getString(R.string.labelEarlier), "Old"), shown());

        rowOf("Two").itemView.performClick();
        idle();
        // Tapping a row loads its URL into the current web view and finishes the history screen.
        assertEquals("https://two.example/", shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        open();
        history.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        ((EditText) activity.findViewById(R.id.search_input)).setText("tw");
        idle();
        // Only Two contains tw, so Old and its earlier header drop out while the today header
        // stays.
        assertEquals(Arrays.asList(activity.getString(R.string.labelToday), "Two"), shown());
    }

    @Test
    public void starBookmarksARowAndASecondTapUnstarsIt() throws Exception {
        open();
        rowOf("One").itemView.findViewById(ViewIds.itemStarButton).performClick();
        // The first tap adds one bookmark for the URL and the second removes it; both outcomes are
        // polled rather than asserted at once.
        waitUntil(() -> db.getBookmarksByUrl("https://one.example/").size() == 1);

        rowOf("One").itemView.findViewById(ViewIds.itemStarButton).performClick();
        waitUntil(() -> db.getBookmarksByUrl("https://one.example/").isEmpty());
    }

    @Test
    public void rowMenuCopiesTheLink() throws Exception {
        open();
        rowOf("Old").itemView.findViewById(ViewIds.itemMore).performClick();
        idle();
        choosePopupItem(R.string.copy_link);
        android.content.ClipboardManager clipboard = activity.getSystemService(android.content.ClipboardManager.class);
        assertEquals("https://old.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void multiSelectDeletesTheChosenRows() throws Exception {
        open();
        // A long press starts selection with One, and the plain tap on Old adds it to the
        // selection.
        rowOf("One").itemView.performLongClick();
        rowOf("Old").itemView.performClick();
        activity.findViewById(R.id.bottom_delete).performClick();
        pressInDialog(R.string.confirm);
        waitUntil(() -> !history.isEditMode() && !shown().contains("One"));
        assertFalse(shown().contains("Old"));
        // Of the three seeded visits, only Two remains.
        assertEquals(1, db.getHistory().size());
    }

    @Test
    public void clearAllAsksFirst() throws Exception {
        open();
        history.toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        idle();
        choosePopupItem(R.string.clear_all);
        // Choosing clear all deletes nothing until the dialog is confirmed.
        assertEquals(3, db.getHistory().size());
        pressInDialog(R.string.confirm);
        waitUntil(() -> history.adapter.getItemCount() == 0);
        assertTrue(db.getHistory().isEmpty());
    }
}
