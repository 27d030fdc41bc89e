/*
 * Exercises the search-bar, search-shortcut and bookmark widgets and the dynamic launcher
 * shortcuts, each along the path a launcher uses. Every widget button must start WelcomeActivity,
 * and openedBy then plays the splash and the main screen to learn which screen the main screen
 * opened next. The bookmark test checks the widget's row factory against the bookmark store, the
 * click broadcast opening the bookmark's URL in the main screen, and the update broadcast sent
 * when a bookmark is added. The private-tab flag is switched off before each test.
 */
package com.prisario.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.App;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import app.browser.ShortcutUtil;
import app.browser.ui.AppState;
import app.tabmode.TabIdProvider;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;

/** The home-screen widgets and launcher shortcuts, driven as a launcher drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WidgetsTest {

    /**
     * Serves both as the Context for widgets and shortcuts and, through its shadow, as the record
     * of started activities and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void normalTabs() {
        // The private-tab flag is process state that an earlier test may have left on.
        TabIdProvider.getInstance().setIncognito(false);
    }

    /**
     * Starts what the launcher would start with intent, through the splash and the main screen,
     * and answers the screen the main screen opened next (null for none); both are closed after.
     */
    private static Intent openedBy(Intent intent) {
        // The splash must start the main screen within 1500 ms of looper time; the intent it
        // started is given to MainActivity unchanged.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(welcome.get()).getNextStartedActivity();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Runs the main screen's posted work so that it can start the next screen before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity.get()).getNextStartedActivity();
        // Both screens are closed before returning, so each call leaves no open activity behind
        // for the next.
        activity.pause().stop().destroy();
        welcome.destroy();
        return next;
    }

    private static String screenOpenedBy(Intent intent) {
        // Throws NullPointerException when the main screen opened nothing, because openedBy then
        // returns null.
        return openedBy(intent).getComponent().getClassName();
    }

    /** The views of a new widget once its provider has drawn them off the main thread. */
    private View drawnWidget(ShadowAppWidgetManager widgets, int id, int button)
            throws InterruptedException {
        // Polls up to 100 rounds of 20 ms real time, draining the looper each round, until the
        // button has a click listener, which shows the provider's views were applied; after that
        // the view is returned whether or not the listener came.
        for (int i = 0; i < 100 && !widgets.getViewFor(id).findViewById(button).hasOnClickListeners(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return widgets.getViewFor(id);
    }

    private Intent tap(View widget, int button) {
        widget.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A widget button must lead to the splash screen, checked before the intent is returned.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void searchWidgetsOpenSearchVoiceSearchBookmarksAndHistory() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget makes the provider and gives it the new widget id, whose views drawnWidget
        // then waits for.
        int bar = widgets.createWidget(WidgetSearchBar.class, LayoutIds.widgetSearchBar);
        View barView = drawnWidget(widgets, bar, ViewIds.searchBar);
        assertEquals(SearchActivity.class.getName(), screenOpenedBy(tap(barView, ViewIds.searchBar)));

        int shortcuts = widgets.createWidget(WidgetSearchShortcut.class, LayoutIds.widgetSearchShortcut);
        // Readiness is judged by the history button alone; the taps on the other three buttons
        // depend on their listeners being in place by then too.
        View view = drawnWidget(widgets, shortcuts, ViewIds.shortcutHistory);
        assertEquals(SearchActivity.class.getName(), screenOpenedBy(tap(view, ViewIds.shortcutSearch)));
        Intent voice = openedBy(tap(view, ViewIds.shortcutVoice));
        // The default false makes a missing extra fail the check, so the voice button must open a
        // screen asking for voice recognition.
        assertTrue(voice.getBooleanExtra("auto_start_voice_recognition", false));
        assertEquals(BookmarkActivity.class.getName(), screenOpenedBy(tap(view, ViewIds.shortcutBookmark)));
        assertEquals(HistoryActivity.class.getName(), screenOpenedBy(tap(view, ViewIds.shortcutHistory)));
    }

    @Test
    public void bookmarkWidgetListsTheStoreOpensATappedBookmarkAndRefreshes() {
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle("Example");
        bookmark.setUrl("https://example.com/");
        BookmarkDatabase.getInstance().insertBookmark(bookmark);

        // setupService creates the service and runs its onCreate before the factory is asked for.
        BookmarkRemoteViewsService service = Robolectric.setupService(BookmarkRemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(new Intent(app, BookmarkRemoteViewsService.class));
        // Rows are loaded only when onDataSetChanged runs, so the count is read after it.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());

        // The launcher sends the row's fill-in intent through the list's template.
        Intent click = new Intent(app, WidgetBookmark.class)
                .setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK")
                .putExtra("widget_key_data", bookmark);
        // The provider's onReceive is called directly with the intent the launcher would send, so
        // no broadcast delivery is involved.
        new WidgetBookmark().onReceive(app, click);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Setting up the main screen with the started intent loads the bookmark, and the web
        // view's shadow records the URL it was last asked to load.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals("https://example.com/", shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());

        // Earlier broadcasts are cleared so only those caused by the second insert are examined.
        shadowOf(app).clearBroadcastIntents();
        BookmarkItem second = new BookmarkItem();
        second.setTitle("Kotlin");
        second.setUrl("https://kotlinlang.org/");
        BookmarkDatabase.getInstance().insertBookmark(second);
        // Gives 200 ms of looper time for the store's change notice to be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The |= makes told true once any one broadcast is a widget update carrying the
            // bookmark-changed flag.
            told |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && sent.getBooleanExtra("widget_key_bookmark_changed", false);
        }
        assertTrue(told);
        // The factory reads the store again, so the count rises from 1 to 2.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
    }

    @Test
    public void launcherShortcutsOpenWhatTheyName() {
        ShortcutUtil.createAppShortcuts(app);
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        // Shortcut creation must leave exactly four dynamic shortcuts.
        assertEquals(4, manager.getDynamicShortcuts().size());
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts()) {
            String action = shortcut.getIntent().getAction();
            // The action is read first because openedBy returns the intent of the next screen, not
            // the shortcut's own.
            Intent next = openedBy(shortcut.getIntent());
            if (action.endsWith("ACTION_SEARCH")) {
                assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
            } else if (action.endsWith("ACTION_BOOKMARK")) {
                assertEquals(BookmarkActivity.class.getName(), next.getComponent().getClassName());
            } else {
                // New tab and new private tab: the main screen opens the tab in the mode named.
                assertEquals(action, action.endsWith("ACTION_SECRET_TAB_ADD"), AppState.getInstance().isSecretMode());
            }
        }
    }
}
