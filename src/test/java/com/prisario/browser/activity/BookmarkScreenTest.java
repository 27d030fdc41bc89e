/*
 * Tests the bookmark manager that the main menu opens, driving it with taps and checking both the
 * list it shows and the stored rows. setUp resets the preference and sorter singletons and the
 * bookmark database, then stores one folder holding one bookmark and three top-level bookmarks
 * with chosen times. Static helpers, which other tests in the package also use, idle the main
 * looper, poll for background results, clear stale event bus subscribers, launch MainActivity,
 * open screens from its menu and press items in popups and dialogs. Instance helpers open the
 * manager, read the adapter's titles and act on rows by title, so each test is a short chain of
 * taps followed by a wait and checks.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.bookmark.BookmarkListFragment;
import app.browser.AppPreferences;
import app.browser.BookmarkSorter;
import app.browser.ui.AppState;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;
import app.store.StoreTestSupport;

/** The bookmark manager as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BookmarkScreenTest {

    private BookmarkDatabase db;
    /**
     * The News folder stored in setUp; tests compare stored parent ids with its id.
     */
    private BookmarkItem news;

    @Before
    public void setUp() throws Exception {
        // The sort mode chosen in one test must not carry over into the next.
        StoreTestSupport.freshSingletons(AppPreferences.class, BookmarkSorter.class);
        // A fresh database for each test keeps rows from other tests out of the list and out of
        // the lookups by URL.
        db = StoreTestSupport.freshBookmarkDatabase();
        // News sits at the top level with parent -1 and holds Daily at folder level 1, which gives
        // the folder tests a bookmark to open, carry along and delete.
        news = addFolder("News", -1);
        addBookmark("Daily", "https://daily.example/", news.getId(), 1000);
        // Stored in this order, with these times, and Gamma opened last: each sort mode gives
        // another order.
        addBookmark("Beta", "https://beta.example/", -1, 3000);
        addBookmark("Gamma", "https://gamma.example/", -1, 1000);
        addBookmark("Alpha", "https://alpha.example/", -1, 2000);
        // Gamma is stored with time 1000 and then rewritten with create time 5000, the highest
        // create time of the three top-level bookmarks.
        BookmarkItem gamma = stored("https://gamma.example/");
        gamma.setCreateTime(5000);
        db.updateBookmark(gamma);
    }

    /**
     * Stores a folder using the title plus "-folder" as its URL, then returns the row read back by
     * that URL, whose id the tests use as a parent id.
     */
    private BookmarkItem addFolder(String title, int parent) {
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle(title);
        folder.setUrl(title + "-folder");
        folder.setPosition(1);
        folder.setParentId(parent);
        folder.setUpdateTime(1000);
        folder.setCreateTime(1000);
        db.insertBookmarkUnique(folder);
        return (BookmarkItem) db.getBookmarksByUrl(folder.getUrl()).get(0);
    }

    /**
     * Stores a bookmark with one time used as both create and update time; folder level is 0 for
     * parent -1 and 1 for any other parent.
     */
    private void addBookmark(String title, String url, int parent, long time) {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setParentId(parent);
        bookmark.setFolderLevel(parent == -1 ? 0 : 1);
        bookmark.setUpdateTime(time);
        bookmark.setCreateTime(time);
        db.insertBookmark(bookmark);
    }

    // ---- driving the screens as the app does ----

    static void idle() {
        // Advances the main looper's clock by 500 ms, running the tasks posted for that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets background work finish and its results reach the main thread. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 times, sleeping 20 ms and idling the looper in each round, which gives
        // background threads about 3 seconds of real time; the final assertion fails with "timed
        // out" if the condition is still false.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Activities and fragments of earlier tests stay subscribed to the shared bus and would act on
     * this test's events too: they are unsubscribed first.
     */
    static void freshEventBus() {
        try {
            // The bus keeps its subscribers in a private map reached by reflection; the key set is
            // copied first, because unregistering changes that map while the loop runs.
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) subscribers.get(EventBus.getDefault());
            for (Object subscriber : new ArrayList<>(map.keySet())) {
                // Only activities and fragments are unregistered; any other subscriber keeps its
                // registration.
                if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of letting the test run with
            // stale subscribers.
            throw new AssertionError(e);
        }
    }

    static MainActivity launchMain() {
        freshEventBus();
        // A plain main intent without data, unlike the view intent that the add-bookmark test
        // opens the page with.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Main menu → the given item; builds the screen it starts. */
    static <T extends Activity> T openFromMenu(MainActivity main, int item, Class<T> screen) {
        // The tabs button shows the main menu as a dialog, so the item is looked up in the most
        // recent dialog.
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started intent must name the expected screen before that screen is built from it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** Clicks the row with the given text in the popup window shown last. */
    static void choosePopupItem(int textRes) {
        // Each popup window is added as a window view, so the last entry in the global list is the
        // popup shown most recently.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View root = windows.get(windows.size() - 1);
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        View item = findByText(root, text);
        assertTrue("no popup item " + text, item != null);
        // The matching text may sit in a view that is not clickable, so the walk climbs through
        // parents until it reaches the clickable row.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose text equals the
     * given string, or null when none does.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measures and lays out the list at a fixed 1080 by 2400 pixels so the holder for the
        // position gets bound; the lookup returns null if that position still has no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the button with the given text in the dialog shown last. */
    static void pressInDialog(int textRes) {
        // Finds the button by its label text in the window of the latest dialog, which must be
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View button = findByText(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(textRes));
        button.performClick();
        idle();
    }

    private BookmarkActivity activity;
    private BookmarkListFragment list;

    /**
     * Launches the main screen, opens the bookmark manager from its menu, takes the list fragment
     * by its tag and waits until its adapter holds at least one row.
     */
    private void open() throws InterruptedException {
        MainActivity main = launchMain();
        activity = openFromMenu(main, ViewIds.bookmarkItem, BookmarkActivity.class);
        list = (BookmarkListFragment) activity.getSupportFragmentManager().findFragmentByTag(BookmarkListFragment.TAG);
        waitUntil(() -> list.adapter.getItemCount() > 0);
    }

    /**
     * Titles of folders and bookmarks alike, in adapter order, which is the order the rows are
     * shown in.
     */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (Object item : list.adapter.getItems()) {
            titles.add(((BookmarkItem) item).getTitle());
        }
        return titles;
    }

    /**
     * Adapter position of a title; the test fails if the title is not shown.
     */
    private int indexOf(String title) {
        int index = shown().indexOf(title);
        assertTrue(title + " not shown", index >= 0);
        return index;
    }

    private void clickRow(String title) {
        row(list.recyclerView, indexOf(title)).itemView.performClick();
        idle();
    }

    /**
     * Presses a row's more button and picks an entry from the popup it opens.
     */
    private void rowMenu(String title, int entry) {
        row(list.recyclerView, indexOf(title)).itemView.findViewById(ViewIds.itemMore).performClick();
        idle();
        choosePopupItem(entry);
    }

    /**
     * The single stored row for a URL; the test fails unless exactly one exists.
     */
    private BookmarkItem stored(String url) {
        List found = db.getBookmarksByUrl(url);
        assertEquals(1, found.size());
        return (BookmarkItem) found.get(0);
    }

    private void overflow(int entry) {
        // The overflow is triggered through the toolbar menu, which shows its entries in a popup.
        list.toolbar.getMenu().performIdentifierAction(ViewIds.menuMore, 0);
        idle();
        choosePopupItem(entry);
    }

    /** Picks a folder in the folder tree the move entries open. */
    private void pickFolder(String title) throws InterruptedException {
        // The folder tree is a fragment added under a fixed tag and its rows load in the
        // background, so the wait covers both the first row being bound and the folder's title
        // appearing.
        Fragment tree = activity.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        RecyclerView folders = tree.getView().findViewById(ViewIds.folderRecyclerView);
        waitUntil(() -> row(folders, 0) != null && findByText(folders, title) != null);
        View item = findByText(folders, title);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /**
     * A long press on the first title starts selection mode, and each further title is added with
     * a plain click.
     */
    private void select(String... titles) {
        row(list.recyclerView, indexOf(titles[0])).itemView.performLongClick();
        for (int i = 1; i < titles.length; i++) {
            clickRow(titles[i]);
        }
    }

    // ---- jobs ----

    @Test
    public void opensAFolderAndGoesBackUp() throws Exception {
        open();
        assertEquals("News", shown().get(0));
        clickRow("News");
        // Opening News replaces the list with its contents, here only Daily, and the title shows
        // the folder's name.
        waitUntil(() -> shown().equals(Arrays.asList("Daily")));
        assertEquals("News", list.titleView.getText().toString());

        // The first back press returns to the top level without closing; only the second one
        // finishes the activity.
        activity.onBackPressed();
        waitUntil(() -> shown().contains("Alpha"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingABookmarkOpensItInTheCurrentTab() throws Exception {
        open();
        clickRow("Alpha");
        // Tapping a bookmark closes the manager and loads its URL in the current tab's WebView.
        assertTrue(activity.isFinishing());
        assertEquals("https://alpha.example/",
                shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void rowMenuDeletesABookmarkAfterAsking() throws Exception {
        open();
        rowMenu("Beta", StringRes.delete);
        // Deletion goes through a confirmation dialog; the row and the stored bookmark disappear
        // only after confirming.
        pressInDialog(StringRes.CONFIRM);
        waitUntil(() -> !shown().contains("Beta"));
        assertTrue(db.getBookmarksByUrl("https://beta.example/").isEmpty());
    }

    @Test
    public void multiSelectDeletesTheChosenRows() throws Exception {
        open();
        row(list.recyclerView, indexOf("Alpha")).itemView.performLongClick();
        clickRow("Beta");
        // With Alpha and Beta selected, the delete button asks again before removing both, and
        // selection mode ends afterwards.
        activity.findViewById(ViewIds.delete).performClick();
        pressInDialog(StringRes.delete);
        waitUntil(() -> !shown().contains("Alpha") && !shown().contains("Beta"));
        assertTrue(shown().contains("News"));
        assertFalse(list.isCheckMode());
    }

    @Test
    public void newFolderFromTheOverflowMenu() throws Exception {
        open();
        list.toolbar.getMenu().performIdentifierAction(ViewIds.menuMore, 0);
        idle();
        choosePopupItem(StringRes.newFolder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.NAME_INPUT)).setText("Work");
        pressInDialog(StringRes.CONFIRM);
        waitUntil(() -> shown().contains("Work"));
        BookmarkItem work = (BookmarkItem) db.getBookmarksByParentAndType(-1, 1).stream()
                .filter(b -> "Work".equals(((BookmarkItem) b).getTitle())).findFirst().get();
        // The created folder is read back through the query the tests use for top-level folders,
        // and its position is expected to be 1.
        assertEquals(1, work.getPosition());
    }

    /**
     * True if any open tab's WebView last loaded the URL, since a background tab need not be the
     * current one.
     */
    private static boolean loadedInSomeTab(String url) {
        for (int i = 0; i < AppState.getInstance().getTabCount(); i++) {
            if (url.equals(shadowOf(AppState.getInstance().getWebViewAt(i)).getLastLoadedUrl())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowMenuOpensABookmarkInTheBackgroundAndInANewTab() throws Exception {
        open();
        int tabs = AppState.getInstance().getTabCount();
        String shownPage = shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl();
        // Opening in the background adds one tab while the current page stays the same and the
        // manager stays open.
        rowMenu("Gamma", StringRes.openInBackground);
        waitUntil(() -> loadedInSomeTab("https://gamma.example/"));
        assertEquals(tabs + 1, AppState.getInstance().getTabCount());
        assertEquals(shownPage, shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Opening in a new tab closes the manager and makes the new tab current, two tabs more
        // than at the start.
        rowMenu("Alpha", StringRes.openInNewTab);
        assertTrue(activity.isFinishing());
        waitUntil(() -> "https://alpha.example/".equals(
                shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl()));
        assertEquals(tabs + 2, AppState.getInstance().getTabCount());
    }

    @Test
    public void rowMenuCopiesTheLink() throws Exception {
        open();
        rowMenu("Beta", StringRes.copyLink);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("https://beta.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowMenuSharesTitleAndLink() throws Exception {
        open();
        rowMenu("Beta", StringRes.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser; the send intent inside it carries the title and the URL
        // on two lines.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Beta\nhttps://beta.example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowMenuEditsABookmark() throws Exception {
        open();
        rowMenu("Beta", StringRes.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.TITLE_INPUT)).setText("Beta news");
        ((EditText) dialog.findViewById(ViewIds.URL_INPUT)).setText("https://beta.example/news");
        pressInDialog(StringRes.CONFIRM);
        waitUntil(() -> shown().contains("Beta news"));
        // The edit stores both new values, so the row is looked up by the new URL and must carry
        // the new title.
        assertEquals("Beta news", stored("https://beta.example/news").getTitle());
    }

    @Test
    public void rowMenuMovesABookmarkIntoAFolder() throws Exception {
        open();
        rowMenu("Beta", StringRes.move);
        // Moving Beta into News makes News its parent at folder level 1, so Beta leaves the
        // top-level list.
        pickFolder("News");
        waitUntil(() -> !shown().contains("Beta"));
        assertEquals(news.getId(), stored("https://beta.example/").getParentId());
        assertEquals(1, stored("https://beta.example/").getFolderLevel());
    }

    @Test
    public void folderMenuRenamesAFolder() throws Exception {
        open();
        rowMenu("News", StringRes.edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.NAME_INPUT)).setText("World");
        pressInDialog(StringRes.CONFIRM);
        waitUntil(() -> shown().contains("World"));
        assertEquals("World", stored("News-folder").getTitle());
    }

    @Test
    public void folderMenuMovesAFolderWithItsBookmarks() throws Exception {
        // A second top-level folder is stored before opening, as the target for moving News.
        BookmarkItem archive = addFolder("Archive", -1);
        open();
        rowMenu("News", StringRes.move);
        pickFolder("Archive");
        waitUntil(() -> !shown().contains("News"));
        // The folder itself is reparented under Archive at folder level 1.
        assertEquals(archive.getId(), stored("News-folder").getParentId());
        assertEquals(1, stored("News-folder").getFolderLevel());
    }

    @Test
    public void folderMenuDeletesAFolderAndItsBookmarks() throws Exception {
        open();
        rowMenu("News", StringRes.delete);
        pressInDialog(StringRes.CONFIRM);
        waitUntil(() -> !shown().contains("News"));
        // Deleting the folder also removes the bookmark stored inside it.
        assertTrue(db.getBookmarksByUrl("https://daily.example/").isEmpty());
    }

    @Test
    public void multiSelectSharesTheChosenBookmarks() throws Exception {
        open();
        select("Alpha", "Beta");
        activity.findViewById(ViewIds.share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Both URLs must appear in the shared text; their order is not checked.
        assertTrue(text, text.contains("https://alpha.example/") && text.contains("https://beta.example/"));
    }

    @Test
    public void multiSelectMovesTheChosenRowsIntoAFolder() throws Exception {
        open();
        select("Alpha", "Gamma");
        activity.findViewById(ViewIds.move).performClick();
        idle();
        pickFolder("News");
        waitUntil(() -> !shown().contains("Alpha") && !shown().contains("Gamma"));
        assertEquals(news.getId(), stored("https://alpha.example/").getParentId());
        assertEquals(news.getId(), stored("https://gamma.example/").getParentId());
    }

    @Test
    public void multiSelectOpensAllInNewTabs() throws Exception {
        open();
        int tabs = AppState.getInstance().getTabCount();
        // With one folder and one bookmark selected, opening all is expected to add exactly two
        // tabs.
        select("News", "Alpha");
        activity.findViewById(ViewIds.more).performClick();
        idle();
        choosePopupItem(StringRes.open);
        assertTrue(activity.isFinishing());
        waitUntil(() -> AppState.getInstance().getTabCount() == tabs + 2);
    }

    @Test
    public void sortMenuOrdersByEachMode() throws Exception {
        open();
        // With the setUp data, order 0 matches titles A to Z, order 1 update times 3000, 2000,
        // 1000, order 2 create times 5000, 3000, 2000, and order 3 the reverse of the storing
        // order; News comes first in every order.
        int[] modes = {StringRes.sortMode0, StringRes.sortMode1, StringRes.sortMode2, StringRes.sortMode3};
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("News", "Alpha", "Beta", "Gamma"),
                Arrays.asList("News", "Beta", "Alpha", "Gamma"),
                Arrays.asList("News", "Gamma", "Beta", "Alpha"),
                Arrays.asList("News", "Alpha", "Gamma", "Beta"));
        // Each round opens the overflow's sort entry again before choosing the next mode.
        for (int i = 0; i < modes.length; i++) {
            overflow(StringRes.sort);
            choosePopupItem(modes[i]);
            List<String> expected = orders.get(i);
            waitUntil(() -> shown().equals(expected));
        }
    }

    @Test
    public void exportsToAFileAndImportsFromIt() throws Exception {
        open();
        // The export target is a file in the cache directory, handed back as the result of the
        // document request.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bookmarks.html");
        overflow(StringRes.exportBookmarks);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // Feeding the create-document result back with the file's URI starts the export, which
        // writes HTML containing the URLs and the folder names.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> file.length() > 0);
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("https://alpha.example/") && html.contains("News"));

        // Alpha is deleted straight from the database, so importing the file has to restore
        // exactly one Alpha row with its title.
        db.deleteBookmark(stored("https://alpha.example/"));
        overflow(StringRes.importBookmarks);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> db.getBookmarksByUrl("https://alpha.example/").size() == 1);
        assertEquals("Alpha", stored("https://alpha.example/").getTitle());
        waitUntil(() -> shown().contains("Alpha"));
    }

    /**
     * Sends one touch event at list coordinates, then lays the list out again so rows moved by the
     * drag are placed before the next event.
     */
    private void touch(int action, float x, float y) {
        list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        row(list.recyclerView, 0);
    }

    @Test
    public void dragsABookmarkToANewPlace() throws Exception {
        open();
        // The order before any sort mode is chosen, the same as order 1 in the sort test.
        assertEquals(Arrays.asList("News", "Beta", "Alpha", "Gamma"), shown());
        // Selecting Gamma starts selection mode before its drag handle is pressed.
        select("Gamma");
        idle();
        View gamma = row(list.recyclerView, 3).itemView;
        View handle = gamma.findViewById(ViewIds.itemDragHandle);
        // The handle's centre is turned into list coordinates by adding the left and top offsets
        // of each view from the handle up to the list.
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        for (View v = handle; v != list.recyclerView; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A little over one row up, so the row above is passed.
        float step = gamma.getHeight() * 1.3f;

        // Down on the handle, ten moves of one tenth of the distance each, then up at the full
        // distance: with a row height of 100 px the finger ends 130 px higher.
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y - step * i / 10f);
        }
        touch(MotionEvent.ACTION_UP, x, y - step);
        idle();

        // Gamma swaps places with Alpha while the other rows keep their places.
        assertEquals(Arrays.asList("News", "Beta", "Gamma", "Alpha"), shown());
        // The new order is stored in the background, so the test waits until Gamma's stored type
        // value exceeds Alpha's; afterwards the sorter is in mode 3.
        waitUntil(() -> stored("https://gamma.example/").getType() > stored("https://alpha.example/").getType());
        assertEquals(3, BookmarkSorter.getInstance().getSortMode());
    }
}
