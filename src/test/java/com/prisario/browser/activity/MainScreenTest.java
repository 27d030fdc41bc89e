/*
 * Robolectric tests that start MainActivity with different intents and check what the user sees or
 * which screen a tap opens. Each test goes through launch, which first tears down any screen left
 * from an earlier launch, then sets up a fresh one and runs the main looper for a second.
 * Singletons such as AppState, TabIdProvider and BrowserDatabase keep their state across tests, so
 * the private-tab flag is reset before each one and pages are read back through AppState.
 * nextScreen reads the activity intent a tap started, so the tests can tell which screen it names.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.webviewlib.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.ui.AppState;
import app.tabmode.TabIdProvider;
import app.data.BrowserDatabase;
import app.resids.ViewIds;
import homepage.HomePageItem;

/** The main screen as the app starts it: home page, links from outside, toolbar, menu, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainScreenTest {

    @Before
    public void normalTabs() {
        // The private-tab flag is process state that an earlier test may have left on.
        TabIdProvider.getInstance().setIncognito(false);
    }

    /**
     * Holds every controller launch has set up, so closeScreens can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so none of them lays out after the test has ended. */
    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> screen : opened) {
            // The controller was set up to the resumed state, so it must pause before it stops and
            // is destroyed.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** As the manifest's singleTask: a new start closes the main screen that stands. */
    private MainActivity launch(Intent intent) {
        // Keeps one main screen alive at a time, which lets a single test launch several times in
        // a row.
        closeScreens();
        // Makes the intent explicit while keeping the action and data the caller put on it.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(screen);
        // Moves the looper clock ahead one second and runs the tasks that come due in that time,
        // not only the ones already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.get();
    }

    private MainActivity launchWithPage(String url) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Gives null when nothing was started, Object.class for an intent with no component, and
     * otherwise the class the component names. The shadow hands each started intent out once, so a
     * later call sees the next one.
     */
    private static Class<?> nextScreen(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name missing from the test classpath fails the test instead of surfacing as
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void homePageShowsTheStoredSiteCards() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        List<String> stored = new ArrayList<>();
        for (Object item : BrowserDatabase.getInstance().getHomePages()) {
            stored.add(((HomePageItem) item).getTitle());
        }
        // Without this check, two empty lists would pass the equality below.
        assertFalse(stored.isEmpty());

        List<String> shown = new ArrayList<>();
        // The cards may appear some time after launch. The loop polls up to 100 times, 20 ms
        // apart, idling the looper each round, and stops once any title shows.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            List items = activity.getTabManagerView().getHomePageView().getItems();
            if (items != null) {
                for (Object item : items) {
                    shown.add(((HomePageItem) item).getTitle());
                }
            }
        }
        // The titles must match in order as well as in content.
        assertEquals(stored, shown);
        assertTrue(AppState.getInstance().isHomePage());
    }

    @Test
    public void linkFromOutsideLoadsInTheCurrentTab() {
        launchWithPage("https://example.com/news");

        CustomWebView page = AppState.getInstance().getCurrentWebView();
        // The shadow records the URL last passed to loadUrl, so this shows the VIEW intent's data
        // reached the current tab.
        assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
        assertFalse(AppState.getInstance().isHomePage());
    }

    @Test
    public void toolbarActsOnTheCurrentPageAndOpensTheTabScreen() {
        MainActivity activity = launchWithPage("https://example.com/a");
        ShadowWebView page = shadowOf(AppState.getInstance().getCurrentWebView());
        // Two history entries give the back and forward buttons something to act on; each count
        // below must be exactly one call.
        page.pushEntryToHistory("https://example.com/a");
        page.pushEntryToHistory("https://example.com/b");

        activity.findViewById(ViewIds.toolbar_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        activity.findViewById(ViewIds.toolbar_forward).performClick();
        assertEquals(1, page.getGoForwardInvocations());
        // The button shown when a page has loaded (toolbar_action_stop) reloads it.
        activity.findViewById(ViewIds.toolbar_action_stop).performClick();
        assertEquals(1, page.getReloadInvocations());
        // A single launch leaves one tab open.
        assertEquals("1", ((TextView) activity.findViewById(ViewIds.tab_count)).getText().toString());

        activity.findViewById(ViewIds.toolbar_action_new).performClick();
        // The new-tab button opens the tab screen rather than adding a tab in place.
        assertEquals(TabManagerActivity.class, nextScreen(activity));

        activity.findViewById(ViewIds.toolbar_home).performClick();
        // Runs any work the tap posted before the home-page state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.getInstance().isHomePage());
    }

    @Test
    public void mainMenuItemsOpenTheScreensTheyName() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // items and screens are parallel arrays: item i must open screen i.
        int[] items = {ViewIds.bookmarkItem, ViewIds.historyItem, ViewIds.downloadItem, ViewIds.offlineItem,
                ViewIds.settingItem, ViewIds.themeItem};
        Class<?>[] screens = {BookmarkActivity.class, HistoryActivity.class, DownloadActivity.class,
                OfflineWebActivity.class, SettingActivity.class, ThemeActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again each round because tapping an item closes it, as checked
            // below.
            activity.findViewById(ViewIds.toolbar_tabs).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(menu.isShowing());
            assertEquals(screens[i], nextScreen(activity));
        }
    }

    @Test
    public void backClosesTheFindBarThenGoesBackThenAsksBeforeExit() {
        MainActivity activity = launchWithPage("https://example.com/a");
        ShadowWebView page = shadowOf(AppState.getInstance().getCurrentWebView());
        page.pushEntryToHistory("https://example.com/a");
        page.pushEntryToHistory("https://example.com/b");
        // Makes the page report that it can go back.
        page.setCanGoBack(true);

        // First Back press: with the search overlay showing, Back only hides it and leaves the
        // history alone.
        activity.showOverlay();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.search_bar).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.toolbar_content).getVisibility());
        assertEquals(0, page.getGoBackInvocations());

        // Second press, with no overlay, goes back once in the page.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());

        // With no history and the home page showing, the third press only asks; the screen is not
        // finishing until the positive button is clicked.
        page.setCanGoBack(false);
        AppState.getInstance().goHome();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appShortcutsAndWidgetActionsOpenWhatTheyName() {
        // Parallel arrays; the first and last actions both lead to SearchActivity.
        String[] actions = {"com.prisario.music.ACTION_SEARCH", "com.prisario.music.ACTION_BOOKMARK",
                "com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY", "com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH"};
        Class<?>[] screens = {SearchActivity.class, BookmarkActivity.class, HistoryActivity.class, SearchActivity.class};
        for (int i = 0; i < actions.length; i++) {
            MainActivity activity = launch(new Intent(actions[i]));
            // The action is the assertion message, so a failure names it.
            assertEquals(actions[i], screens[i], nextScreen(activity));
        }

        // The private-tab action starts no other screen; instead it switches AppState to secret
        // mode with a current web view.
        MainActivity activity = launch(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        assertNull(nextScreen(activity));
        assertTrue(AppState.getInstance().isSecretMode());
        assertNotNull(AppState.getInstance().getCurrentWebView());
    }
}
