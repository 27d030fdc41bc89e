/*
 * Drives the tab screen end to end under Robolectric: each test starts MainActivity from a view
 * intent, opens more tabs through the shared AppState, taps the tab button, then builds
 * TabManagerActivity by hand from the intent MainActivity asked to start. Assertions read two
 * places: the cards on whichever pager page is scrolled into view, and the AppState singleton,
 * which the tab screen changes directly. Preferences and the incognito flag outlive each test, so
 * setUp pins the view-mode keys and tearDown drains late thumbnail work and resets the flag. Each
 * action is followed by main-looper idling, so posted UI work such as list updates or finishing
 * runs before anything is checked.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;

import net.fast.web.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.AppPreferences;
import app.browser.ui.AppState;
import app.resids.ViewIds;
import app.tabmode.TabIdProvider;

/** The tab screen as the main screen's tab button opens it: see, switch, close, search and view modes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
// Real drawing, so the home page's picture is taken as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabScreenTest {

    /**
     * Set by startApp and used by tapTabButton, so a test must call startApp first or the tab
     * button lookup throws a NullPointerException.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset before any screen is built, so the first tabs and the pager's first page are
        // normal tabs even if an earlier test left the flag on.
        TabIdProvider.getInstance().setIncognito(false);
        // With the ask flag off, the first visit opens straight into the stored mode; mode 0 is
        // the card list these tests read by RecyclerView, while the close test switches to 1 for
        // the deck.
        AppPreferences.getInstance().putBoolean2("key_tab_view_as_dialog", false);
        AppPreferences.getInstance().putInt("key_tab_view_as", 0);
    }

    @After
    public void tearDown() {
        // Thumbnails are made on a background pool and shown from the main thread: they land
        // while this test's screens still exist, not in the next test.
        for (int i = 0; i < 25; i++) {
            // A real sleep gives the background pool time to finish; idling alone only runs work
            // already queued on the main looper.
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The mode flag lives for the process; later tests start in normal mode.
        TabIdProvider.getInstance().setIncognito(false);
    }

    private static void idle() {
        // Moves the simulated clock forward one second and runs everything due by then, delayed
        // posts included; it does not wait for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Starts the app on the first url; each further url opens in a new tab (a home tab for null).
     * Tab i gets the title "Page i".
     */
    private void startApp(String... urls) {
        // The first url arrives as an ACTION_VIEW intent, as a link opened from outside would; at
        // least one url is required, or urls[0] throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[0]));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist for the clicks that follow.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        for (int i = 1; i < urls.length; i++) {
            AppState.getInstance().openUrl(urls[i], true);
        }
        // Titles go through each tab's own chrome client, the path a loaded page takes to report
        // its title; the tab at index i gets "Page i", so the titles the tests expect follow the
        // tab order.
        for (int i = 0; i < AppState.getInstance().getTabCount(); i++) {
            CustomWebView tab = AppState.getInstance().getWebViewAt(i);
            shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Page " + i);
        }
        // Lets any work the title callbacks posted run before the tab screen is opened.
        idle();
    }

    /** Taps the main screen's tab button and starts the screen it asks for. */
    private TabManagerActivity tapTabButton() {
        main.findViewById(ViewIds.toolbar_action_new).performClick();
        // Robolectric only records the started intent; building the screen from that same intent
        // gives it whatever extras MainActivity put in.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the button started some other screen.
        assertEquals(TabManagerActivity.class.getName(), next.getComponent().getClassName());
        TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, next).setup().get();
        idle();
        return tabs;
    }

    /** The page of the pager on screen (0 normal tabs, 1 private tabs). */
    private static View shownPage(TabManagerActivity tabs) {
        // The pager keeps both pages as children laid side by side; the visible one has its left
        // edge at the current scroll offset, e.g. with pages 1080 wide and scrollX 1080, the
        // private page at left 1080 gives 1080 - 1080 = 0.
        ViewGroup pager = tabs.findViewById(R.id.content_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        // Reached when no page sits exactly at the scroll offset, for example while the pager is
        // still between pages.
        throw new AssertionError("no page on screen");
    }

    private static RecyclerView list(TabManagerActivity tabs) {
        // The card list of the shown page; in deck mode the tests read deckView instead.
        return shownPage(tabs).findViewById(R.id.recyclerView);
    }

    private static List<String> cardTitles(TabManagerActivity tabs) {
        RecyclerView list = list(tabs);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, that is, the cards laid out on screen, not the
        // adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tabTitle)).getText().toString());
        }
        return titles;
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the whole text, case included, against any CharSequence the view
        // holds, styled text too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first match in child order wins, and null means no TextView
                // below this view has exactly that text.
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cardsShowTheTabsWithThumbnailsAndATapSwitchesToOne() {
        // The second tab is a new home tab, the one on screen.
        startApp("https://example.com/news", null);
        // Kept so the switch can be checked by identity, not by title.
        CustomWebView news = AppState.getInstance().getWebViewAt(0);
        TabManagerActivity tabs = tapTabButton();
        assertEquals(List.of("Page 0", "Page 1"), cardTitles(tabs));
        TextView url = list(tabs).getChildAt(0).findViewById(R.id.tabUrl);
        assertEquals("https://example.com/news", url.getText().toString());
        // A picture of the home page is taken in the background, then shown on the home tab's card.
        ImageView cover = list(tabs).getChildAt(1).findViewById(R.id.tabThumbnail);
        // Polls at most 100 times, each with 20 ms of real time and a second of simulated time.
        // The card is looked up again on each pass, so a card the list has rebound is not missed.
        for (int i = 0; i < 100 && cover.getDrawable() == null; i++) {
            SystemClock.sleep(20);
            idle();
            cover = list(tabs).getChildAt(1).findViewById(R.id.tabThumbnail);
        }
        assertNotNull(cover.getDrawable());

        // A tap on the first card makes that tab current and closes the screen.
        list(tabs).getChildAt(0).performClick();
        idle();
        assertSame(news, AppState.getInstance().getCurrentWebView());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aTabClosesByItsButtonOrBySwipingItsCard() {
        startApp("https://example.com/news", "https://example.org/shop", "https://example.net/mail");
        TabManagerActivity tabs = tapTabButton();
        // Closes the middle tab of three; the remaining cards keep their titles, which shows that
        // exactly that tab went.
        list(tabs).getChildAt(1).findViewById(R.id.closeTab).performClick();
        idle();
        assertEquals(2, AppState.getInstance().getTabCount());
        assertEquals(List.of("Page 0", "Page 2"), cardTitles(tabs));
        // Finished so the next tap builds a new screen that reads the changed view mode.
        tabs.finish();

        // In the deck, the first card is swiped off sideways.
        AppPreferences.getInstance().putInt("key_tab_view_as", 1);
        tabs = tapTabButton();
        View deck = shownPage(tabs).findViewById(R.id.deckView);
        // All four events share the down time t, which makes them one gesture.
        long t = SystemClock.uptimeMillis();
        // A tenth of the deck's height down, so the gesture starts on the first card.
        float y = deck.getHeight() / 10f;
        // Moves 260 px sideways at a constant height in two steps over 1.2 s, then lets go.
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 80, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 300, y, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 300, y, 0));
        idle();
        assertEquals(1, AppState.getInstance().getTabCount());
        // The tab left is Page 2, so it was tab 0 that was swiped away, not the current tab.
        assertEquals("Page 2", AppState.getInstance().getWebViewAt(0).getTitle());
    }

    @Test
    public void closeAllAsksFirst() {
        startApp("https://example.com/news", "https://example.org/shop");
        TabManagerActivity tabs = tapTabButton();
        tabs.findViewById(R.id.tabs_close_all).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog is on screen while both tabs still exist: closing waits for the confirmation.
        assertTrue(ask.isShowing());
        assertEquals(2, AppState.getInstance().getTabCount());

        // The confirm button is found by its label in the dialog's views.
        findByText(ask.getWindow().getDecorView(), tabs.getString(R.string.confirm)).performClick();
        idle();
        // Only a fresh home tab is left.
        assertEquals(1, AppState.getInstance().getTabCount());
        assertTrue(AppState.getInstance().isHomePage());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void theModeTitleSwitchesToPrivateTabsWhereNewTabsArePrivate() {
        startApp("https://example.com/news");
        // Entering private mode and leaving it again leaves one private tab behind; the private
        // page's count of 1 below relies on that.
        AppState.getInstance().setPrivateMode(true);
        AppState.getInstance().setPrivateMode(false);
        TabManagerActivity tabs = tapTabButton();
        // The normal page lists only the single normal tab.
        assertEquals(1, list(tabs).getAdapter().getItemCount());

        // The mode title moves the pager to the private page and turns secret mode on.
        tabs.findViewById(R.id.mode_title).performClick();
        idle();
        RecyclerView privateList = list(tabs);
        assertEquals(1, privateList.getAdapter().getItemCount());
        assertTrue(AppState.getInstance().isSecretMode());

        // The add button opens the new tab in the mode now shown and closes the screen.
        tabs.findViewById(R.id.tabs_add).performClick();
        idle();
        // The new tab joins the private tabs; the normal count is unchanged.
        assertEquals(2, AppState.getInstance().countTabs(true));
        assertEquals(1, AppState.getInstance().countTabs(false));
        assertTrue(AppState.getInstance().getCurrentWebView().isTraceless());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void searchFindsTabsByTitleOrUrl() {
        startApp("https://example.com/news", "https://example.org/shop");
        TabManagerActivity tabs = tapTabButton();
        tabs.findViewById(R.id.tabs_search_button).performClick();
        TextView input = tabs.findViewById(R.id.search_input);

        // The lower-case query still matches "Page 1", so titles match regardless of case.
        input.setText("page 1");
        idle();
        assertEquals(List.of("Page 1"), cardTitles(tabs));
        // Matches only the first tab's url; the second tab's url is on example.org.
        input.setText("example.com");
        idle();
        assertEquals(List.of("Page 0"), cardTitles(tabs));
        input.setText("nothing");
        idle();
        // When no tab matches, the hint view is shown on the current page.
        assertEquals(View.VISIBLE, shownPage(tabs).findViewById(R.id.hint_view).getVisibility());

        // Back first leaves the search, so the screen stays open and every card returns.
        tabs.onBackPressed();
        idle();
        assertFalse(tabs.isFinishing());
        assertEquals(List.of("Page 0", "Page 1"), cardTitles(tabs));
    }

    @Test
    public void theViewModeChosenIsKept() {
        // Asking is turned on and the saved mode removed, so this visit counts as the first.
        AppPreferences.getInstance().putBoolean2("key_tab_view_as_dialog", true);
        AppPreferences.getInstance().getSharedPreferences().edit().remove("key_tab_view_as").commit();
        startApp("https://example.com/news", "https://example.org/shop");
        TabManagerActivity tabs = tapTabButton();
        // The first visit asks; the phone's default is the deck.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The deck is the default, shown behind the dialog before any choice is made.
        assertEquals(View.VISIBLE, shownPage(tabs).findViewById(R.id.deckView).getVisibility());
        // Choosing detailOption and saving gives a grid-managed list and hides the deck.
        choice.findViewById(R.id.detailOption).performClick();
        choice.findViewById(R.id.saveButton).performClick();
        idle();
        assertTrue(list(tabs).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, shownPage(tabs).findViewById(R.id.deckView).getVisibility());
        tabs.finish();

        // The dialog count is taken before the second visit; an equal count afterwards shows that
        // a saved choice suppresses the question.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tabs = tapTabButton();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(list(tabs).getLayoutManager() instanceof GridLayoutManager);
        // The toolbar menu opens the choice again: the list.
        ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_view_mode, 0);
        choice = ShadowDialog.getLatestDialog();
        // Choosing gridOption and saving gives a list that is not grid-managed, and the same cards
        // are still shown.
        choice.findViewById(R.id.gridOption).performClick();
        choice.findViewById(R.id.saveButton).performClick();
        idle();
        assertFalse(list(tabs).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of("Page 0", "Page 1"), cardTitles(tabs));
    }

    @Test
    public void backWithNoTabsLeftAsksToExit() {
        startApp("https://example.com/news");
        // Private mode is on when the screen opens, so close all empties the private tabs.
        AppState.getInstance().setPrivateMode(true);
        TabManagerActivity tabs = tapTabButton();
        tabs.findViewById(R.id.tabs_close_all).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        findByText(ask.getWindow().getDecorView(), tabs.getString(R.string.confirm)).performClick();
        idle();
        assertEquals(0, AppState.getInstance().countTabs(true));
        // With no tabs left, the screen stays open rather than returning to an empty main screen.
        assertFalse(tabs.isFinishing());

        // Back with nothing left opens an exit question instead of closing the screen.
        tabs.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(tabs.isFinishing());
        // Confirming the exit question is what finishes the screen.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tabs.isFinishing());
    }
}
