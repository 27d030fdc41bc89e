/*
 * Exercises the add-bookmark dialog as the toolbar opens it over a page. setUp resets the database
 * singletons, stores one top-level folder, launches MainActivity with a view intent for a fixed
 * page and clicks the toolbar menu, which shows the dialog. Helpers read views from the dialog's
 * window, find its folder list page, fetch the single bookmark stored for the page and check
 * whether the page is on the home page list. Each test fills in the title, chooses or creates a
 * folder and saves, then waits for the stored result before checking the parent id, folder level
 * and home-page entry.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.BookmarkScreenTest.idle;
import static com.prisario.browser.activity.BookmarkScreenTest.row;
import static com.prisario.browser.activity.BookmarkScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.BrowserDatabase;
import app.dialog2.BookmarkPagerFragment;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;
import app.store.StoreTestSupport;
import homepage.HomePageItem;

/** The add-bookmark dialog as the toolbar opens it over a loaded page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddBookmarkDialogTest {

    /**
     * The page the main screen is opened on; the dialog prefills its URL field with it, and every
     * lookup of the saved bookmark uses it.
     */
    private static final String PAGE = "https://example.com/page";

    private BookmarkDatabase db;
    private MainActivity main;
    private BookmarkPagerFragment dialog;

    @Before
    public void setUp() throws Exception {
        // Fresh singletons and a fresh bookmark database keep rows from earlier tests out of the
        // counts below, such as the two rows expected in the folder list.
        StoreTestSupport.freshSingletons(BrowserDatabase.class);
        db = StoreTestSupport.freshBookmarkDatabase();
        BookmarkItem travel = new BookmarkItem();
        travel.setTitle("Travel");
        // The folder's URL is a unique marker, so the save test can find the folder again with
        // getBookmarksByUrl and compare ids.
        travel.setUrl("travel-folder");
        travel.setPosition(1);
        travel.setParentId(-1);
        db.insertBookmarkUnique(travel);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Subscribers that earlier tests left on the shared event bus are removed before this
        // activity is built, so old screens do not react to this test's events.
        BookmarkScreenTest.freshEventBus();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        main.findViewById(ViewIds.toolbar_menu).performClick();
        idle();
        // findInstance returns the dialog that the toolbar click added; the save test expects it
        // to return null once the dialog has closed.
        dialog = (BookmarkPagerFragment) BookmarkPagerFragment.findInstance(main);
    }

    private View view(int id) {
        // The dialog's views belong to the dialog's own window, so lookups go through that
        // window's decor view.
        return dialog.getDialog().getWindow().getDecorView().findViewById(id);
    }

    /**
     * Scans the dialog's child fragments for the folder list page that clicking the folder name
     * shows, and fails the test if there is none.
     */
    private app.bookmark2.BookmarkListFragment folderPage() {
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page instanceof app.bookmark2.BookmarkListFragment) {
                return (app.bookmark2.BookmarkListFragment) page;
            }
        }
        throw new AssertionError("no folder page");
    }

    private BookmarkItem saved() {
        List found = db.getBookmarksByUrl(PAGE);
        // Returns null unless exactly one bookmark has the page URL, so a duplicate save keeps the
        // waits below waiting until they time out.
        return found.size() == 1 ? (BookmarkItem) found.get(0) : null;
    }

    private static boolean onHomePage() {
        for (Object item : BrowserDatabase.getInstance().getHomePages()) {
            if (PAGE.equals(((HomePageItem) item).getUrl())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savesThePageIntoAChosenFolder() throws Exception {
        assertEquals(PAGE, ((EditText) view(ViewIds.urlEdit)).getText().toString());
        ((EditText) view(ViewIds.titleEdit)).setText("Example page");
        view(ViewIds.folderName).performClick();
        idle();

        RecyclerView folders = folderPage().getView().findViewById(ViewIds.recyclerView);
        // The folder list fills in the background, so the test waits for its two rows before
        // clicking position 1, which the next check shows to be Travel.
        waitUntil(() -> folders.getAdapter().getItemCount() == 2);
        row(folders, 1).itemView.performClick();
        idle();
        assertEquals("Travel", ((TextView) view(ViewIds.folderName)).getText().toString());

        view(ViewIds.saveButton).performClick();
        waitUntil(() -> saved() != null);
        assertEquals("Example page", saved().getTitle());
        // The saved bookmark's parent id must equal the Travel folder's id, which is looked up
        // through the folder's marker URL.
        assertEquals(((BookmarkItem) db.getBookmarksByUrl("travel-folder").get(0)).getId(), saved().getParentId());
        // The home page option was not clicked in this test, so the page must not be on the home
        // page list.
        assertFalse(onHomePage());
        idle();
        // After one more idle the dialog has been dismissed following the save.
        assertNull(BookmarkPagerFragment.findInstance(main));
    }

    @Test
    public void savesThePageIntoANewFolderAndOntoTheHomePage() throws Exception {
        ((EditText) view(ViewIds.titleEdit)).setText("Example page");
        view(ViewIds.folderName).performClick();
        idle();
        View page = folderPage().getView();
        page.findViewById(ViewIds.addFolderButton).performClick();
        ((EditText) page.findViewById(ViewIds.addFolderEdit)).setText("Reading");
        page.findViewById(ViewIds.addFolderConfirm).performClick();
        // Confirming the new folder selects it in the dialog; the test waits until the folder name
        // field reads Reading.
        waitUntil(() -> "Reading".equals(((TextView) view(ViewIds.folderName)).getText().toString()));

        view(ViewIds.homePageOption).performClick();
        view(ViewIds.saveButton).performClick();
        // With the home page option on, saving writes both a bookmark and a home page entry, which
        // may appear at different moments, so the wait covers both together.
        waitUntil(() -> saved() != null && onHomePage());
        BookmarkItem reading = null;
        // The new folder is found among the top-level rows that getBookmarksByParentAndType
        // returns for parent -1 and type 1.
        for (Object folder : db.getBookmarksByParentAndType(-1, 1)) {
            if ("Reading".equals(((BookmarkItem) folder).getTitle())) {
                reading = (BookmarkItem) folder;
            }
        }
        assertEquals(reading.getId(), saved().getParentId());
        // A bookmark placed inside a top-level folder is expected to be stored with folder level
        // 1.
        assertEquals(1, saved().getFolderLevel());
    }
}
