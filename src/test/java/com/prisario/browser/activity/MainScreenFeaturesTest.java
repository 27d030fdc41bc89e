/*
 * Launches MainActivity in Robolectric and checks features reached from the toolbar menu, the more
 * panel, find in page, page flipping, pull to refresh, home cards, the night mode dialogs and the
 * default-browser prompt. PageShadow stands in for WebView calls that Robolectric ignores and
 * records them. page() fetches that shadow for the current web view, so tests can read what the
 * app asked the page to do. Process-wide singletons are reset before each test and again after it,
 * and every controller a test builds is kept in started and torn down afterwards. tapMenuItem,
 * tapMoreItem, pressPositive and awaitDialogWith drive the dialogs, and idle advances the main
 * looper's clock.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.AppPreferences;
import app.browser.ui.AppState;
import app.data.BrowserDatabase;
import app.list.HomeCardAdapter;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.tabmode.TabIdProvider;
import homepage.HomePageItem;
import app.store.PrefsManager;

/** The main screen's own features: menu toggles, the more panel, find in page, page controls, home cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = MainScreenFeaturesTest.PageShadow.class)
public class MainScreenFeaturesTest {

    /** Records the page calls that Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Last query passed to findAllAsync; null until a search runs.
         */
        String found;
        /**
         * Counts of findNext calls, split by direction.
         */
        int next;
        int previous;
        /**
         * Counts of pageUp and pageDown calls; both methods report success by returning true.
         */
        int pageUps;
        int pageDowns;
        /**
         * The listener the app registered, kept so a test can feed it find results directly.
         */
        WebView.FindListener findListener;
        /**
         * File name passed to saveWebArchive; null until the app saves a page.
         */
        String archive;

        @Implementation
        protected void findAllAsync(String find) {
            found = find;
        }

        @Implementation
        protected void findNext(boolean forward) {
            if (forward) {
                next++;
            } else {
                previous++;
            }
        }

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected void saveWebArchive(String filename) {
            archive = filename;
        }

        @Implementation
        protected boolean pageUp(boolean top) {
            pageUps++;
            return true;
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            pageDowns++;
            return true;
        }
    }

    /** Screens this test started; destroyed after it so they leave the event bus and later tests alone. */
    private static final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Reset while the screens still live: night mode tells the open tabs.
        resetProcessState();
        // Each controller is paused, stopped and destroyed in that lifecycle order, and the list
        // is emptied after the loop.
        for (org.robolectric.android.controller.ActivityController<?> screen : started) {
            screen.pause().stop().destroy();
        }
        started.clear();
    }

    @Before
    public void resetProcessState() {
        // Singletons outlive a test, so incognito, cookie blocking, night mode, animation and the
        // listed preferences are put back to known values before each test.
        TabIdProvider.getInstance().setIncognito(false);
        TabIdProvider.getInstance().setCookieBlocked(false);
        if (ThemeManager.getInstance().isNightMode()) {
            ThemeManager.getInstance().setNightMode(false);
        }
        ThemeManager.getInstance().setAnimating(false);
        AppPreferences.getInstance().putBoolean2("prisario_is_full_sceen", false);
        PrefsManager.getInstance().putInt("prisario_load_image_mode", 0);
        PrefsManager.getInstance().putInt("prisario_web_view_agent", 0);
        // Text size goes back to 100, the value the text size test changes to 150.
        PrefsManager.getInstance().putInt("prisario_text_size_change", 100);
        PrefsManager.getInstance().putBoolean("prisario_quick_page_flip_enable", false);
    }

    private static MainActivity launchWithPage(String url) {
        // A null url starts the screen as a plain launch; otherwise it starts as a view of that
        // address, which becomes the current page.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume, and the controller is
        // recorded for closeScreens.
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(screen);
        MainActivity activity = screen.get();
        // One second of looper time lets work that the launch posted with short delays run before
        // the test acts.
        idle(1);
        return activity;
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given seconds, running each task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static PageShadow page() {
        // The cast holds because the class's Config registers PageShadow for WebView.
        return (PageShadow) Shadow.extract(AppState.getInstance().getCurrentWebView());
    }

    /** Opens the main menu and taps one of its items. */
    private static Dialog tapMenuItem(MainActivity activity, int item) {
        // The toolbar_tabs button opens the main menu as a dialog, which is then the latest one.
        activity.findViewById(ViewIds.toolbar_tabs).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(item).performClick();
        idle(1);
        // The menu is returned so a caller can check its state after the tap, as the night mode
        // test does with its icon.
        return menu;
    }

    /** Opens the more panel from the main menu and taps one of its items. */
    private static void tapMoreItem(MainActivity activity, int item) {
        tapMenuItem(activity, ViewIds.moreItem);
        // The more panel opens as a new dialog, so the latest dialog is now the panel, not the
        // main menu.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle(1);
    }

    /** Taps the dialog's positive button, the last button of its bar. */
    private static void pressPositive(Dialog dialog) {
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        buttons.get(buttons.size() - 1).performClick();
        idle(1);
    }

    private static void collectButtons(View view, List<Button> buttons) {
        // Only visible buttons are gathered, and a button's own children are not searched, so a
        // hidden button in the bar never becomes the last one.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** Waits (in real time too, for background loads) until the latest dialog holds the view. */
    private static Dialog awaitDialogWith(int viewId) throws InterruptedException {
        // Up to 300 rounds of idling plus a 20 ms sleep, about 6 seconds of real time, before
        // failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The view check matters because an earlier dialog, such as the menu, may still be the
            // latest one while the wanted dialog loads.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog showed view " + viewId);
    }

    // ---- main menu toggles ----

    @Test
    public void cookieSwitchStopsAndRestoresCookies() {
        MainActivity activity = launchWithPage("https://example.com/a");
        // Reload count before the tap, so exactly one added reload can be checked.
        int reloads = page().getReloadInvocations();

        tapMenuItem(activity, ViewIds.cookieItem);
        assertTrue(TabIdProvider.getInstance().isCookieBlocked());
        // Blocking also turns off cookie acceptance in the platform CookieManager and reloads the
        // page once.
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertEquals(reloads + 1, page().getReloadInvocations());

        tapMenuItem(activity, ViewIds.cookieItem);
        assertFalse(TabIdProvider.getInstance().isCookieBlocked());
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void imageModePickerTurnsImagesOffAndTheItemTurnsThemBackOn() {
        MainActivity activity = launchWithPage("https://example.com/a");

        tapMenuItem(activity, ViewIds.imageModeItem);
        // Choosing option two in the picker stores mode 2 and stops automatic image loading in the
        // current web view.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.imageModeOptionTwo).performClick();
        idle(1);
        assertEquals(2, PrefsManager.getInstance().getInt("prisario_load_image_mode", 0));
        assertFalse(AppState.getInstance().getCurrentWebView().getSettings().getLoadsImagesAutomatically());

        // With a mode already set, tapping the item again returns it to 0 without any picker
        // choice.
        tapMenuItem(activity, ViewIds.imageModeItem);
        assertEquals(0, PrefsManager.getInstance().getInt("prisario_load_image_mode", 2));
        assertTrue(AppState.getInstance().getCurrentWebView().getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void nightModeItemSwitchesNightModeOnAndOff() {
        MainActivity activity = launchWithPage(null);
        Dialog menu = tapMenuItem(activity, ViewIds.nightItem);
        assertTrue(ThemeManager.getInstance().isNightMode());
        // The menu dialog's night icon is selected once night mode is on.
        assertTrue(menu.findViewById(ViewIds.nightIcon).isSelected());

        tapMenuItem(activity, ViewIds.nightItem);
        assertFalse(ThemeManager.getInstance().isNightMode());
    }

    @Test
    public void fullScreenItemHidesTheToolbarAndTheFloatingButtonLeavesIt() {
        MainActivity activity = launchWithPage("https://example.com/a");
        // tab_follow is the floating button that ends full screen.
        View exitButton = activity.findViewById(ViewIds.tab_follow);

        tapMenuItem(activity, ViewIds.fullscreenItem);
        assertEquals(View.VISIBLE, exitButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.bottom_pane_container).getVisibility());
        // Full screen shows that button, hides the bottom pane and stores the flag; the button's
        // click reverses all three.
        assertTrue(AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false));

        exitButton.performClick();
        assertEquals(View.GONE, exitButton.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.bottom_pane_container).getVisibility());
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", true));
    }

    @Test
    public void shareItemSendsTheCurrentUrl() {
        MainActivity activity = launchWithPage("https://example.com/share");
        tapMenuItem(activity, ViewIds.shareItem);

        // The share intent is wrapped in a chooser, and the SEND intent inside carries the current
        // URL as its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitClearsWhatTheClearOnExitSettingsAskAndCloses() {
        MainActivity activity = launchWithPage(null);
        com.prisario.browser.entity.SearchHistoryItem item = new com.prisario.browser.entity.SearchHistoryItem();
        item.setTitle("weather");
        item.setTime(System.currentTimeMillis());
        BrowserDatabase.getInstance().insertSearchHistory(item);
        assertFalse(BrowserDatabase.getInstance().getSearchHistoryUrls().isEmpty());
        // With the clear-on-exit flag on, exit must empty the stored search history and finish the
        // activity.
        AppPreferences.getInstance().putBoolean2("clear_search_history_on_exit", true);

        tapMenuItem(activity, ViewIds.exitItem);
        assertTrue(BrowserDatabase.getInstance().getSearchHistoryUrls().isEmpty());
        assertTrue(activity.isFinishing());
        // resetProcessState does not touch this flag, so it is turned back off here.
        AppPreferences.getInstance().putBoolean2("clear_search_history_on_exit", false);
    }

    // ---- more panel ----

    @Test
    public void translateLoadsThePageThroughTheTranslator() {
        MainActivity activity = launchWithPage("https://example.com/a?q=1&lang=en");
        // When encoded, : becomes %3A, / becomes %2F, ? becomes %3F, = becomes %3D and & becomes
        // %26, so the page's own q and lang cannot be read as the translator's parameters. Only
        // the prefix is checked, because the langpair value follows it.
        tapMoreItem(activity, ViewIds.translate);
        // The page's address is one parameter of the translator's, its own query included.
        assertTrue(page().getLastLoadedUrl(), page().getLastLoadedUrl().startsWith(
                "https://translate.google.com/translate?u=https%3A%2F%2Fexample.com%2Fa%3Fq%3D1%26lang%3Den&langpair="));
    }

    @Test
    public void userAgentItemSwitchesToDesktopAndReloads() {
        MainActivity activity = launchWithPage("https://example.com/a");
        int reloads = page().getReloadInvocations();
        tapMoreItem(activity, ViewIds.userAgent);
        assertTrue(TabIdProvider.getInstance().isDesktopMode());
        // Desktop mode swaps in a user agent containing X11 and reloads the page once.
        assertTrue(AppState.getInstance().getCurrentWebView().getSettings().getUserAgentString().contains("X11"));
        assertEquals(reloads + 1, page().getReloadInvocations());
    }

    @Test
    public void textSizeDialogStoresAndAppliesTheChosenSize() {
        MainActivity activity = launchWithPage("https://example.com/a");
        tapMoreItem(activity, ViewIds.textSize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(ViewIds.textSizeSeekBar)).setProgress(20);
        dialog.findViewById(ViewIds.confirm).performClick();
        idle(1);
        assertEquals(150, PrefsManager.getInstance().getInt("prisario_text_size_change", 0));
        assertEquals(150, AppState.getInstance().getCurrentWebView().getSettings().getTextZoom());
    }

    @Test
    public void addToLauncherPinsAShortcutToThePage() throws Exception {
        MainActivity activity = launchWithPage("https://example.com/pin");
        tapMoreItem(activity, ViewIds.addShortcut);
        // The name dialog is awaited rather than taken at once, since it can show after background
        // work.
        Dialog dialog = awaitDialogWith(ViewIds.edit_text);
        ((EditText) dialog.findViewById(ViewIds.edit_text)).setText("Pinned page");
        pressPositive(dialog);

        android.content.pm.ShortcutManager shortcuts = activity.getSystemService(android.content.pm.ShortcutManager.class);
        List<android.content.pm.ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut's id is the page's URL, and it is the only shortcut pinned.
        assertEquals("https://example.com/pin", pinned.get(0).getId());
    }

    @Test
    public void savePageStoresItUnderTheGivenName() {
        MainActivity activity = launchWithPage("https://example.com/a");
        tapMoreItem(activity, ViewIds.downloads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.FILE_NAME_INPUT)).setText("My page");
        pressPositive(dialog);
        // The archive path ends with the typed name plus .mht.
        assertTrue(page().archive, page().archive.endsWith("My page.mht"));
    }

    @Test
    public void saveAsOfflinePageArchivesTheCurrentPage() {
        MainActivity activity = launchWithPage("https://example.com/a");
        // With no name dialog, the offline page item still archives the current page to a .mht
        // file.
        tapMoreItem(activity, ViewIds.offlinePage);
        assertNotNull(page().archive);
        assertTrue(page().archive, page().archive.endsWith(".mht"));
    }

    @Test
    public void screenshotIsShownAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = launchWithPage("https://example.com/a");
        tapMenuItem(activity, ViewIds.moreItem);
        // Robolectric leaves the page unmeasured; a device gives it the screen's size.
        AppState.getInstance().getCurrentWebView().setRight(320);
        AppState.getInstance().getCurrentWebView().setBottom(480);
        // With the 320 by 480 size set above, the capture has a non-empty area.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.screenshot).performClick();
        // The capture is shown in screenshotPanel and held in screenshotBitmap until it is saved.
        assertEquals(View.VISIBLE, activity.screenshotPanel.getVisibility());
        android.graphics.Bitmap shot = activity.screenshotBitmap;
        assertNotNull(shot);

        activity.findViewById(ViewIds.screenshotSave).performClick();
        assertEquals(View.GONE, activity.screenshotPanel.getVisibility());
        // Saving hides the panel, and the bitmap is then polled in real time for up to 5 seconds
        // (250 × 20 ms) until it is recycled.
        for (int i = 0; i < 250 && !shot.isRecycled(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shot.isRecycled());
    }

    @Test
    public void linkListShowsThePagesMediaLinks() {
        // Robolectric's MimeTypeMap starts without extensions, so jpg is mapped first for the
        // request below to be seen as an image.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        MainActivity activity = launchWithPage("https://example.com/a");
        CustomWebView web = AppState.getInstance().getCurrentWebView();
        // The page asks for an image, as the renderer does while loading.
        web.getCustomWebViewClient().shouldInterceptRequest(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/cat.jpg"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });

        tapMoreItem(activity, ViewIds.linkList);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView links = dialog.findViewById(ViewIds.recyclerView);
        // The one intercepted image request is the only entry in the link list.
        assertEquals(1, links.getAdapter().getItemCount());
    }

    // ---- find in page ----

    @Test
    public void findInPageSearchesStepsCountsAndCloses() {
        MainActivity activity = launchWithPage("https://example.com/a");
        // The favorite item of the more panel opens the find-in-page bar.
        tapMoreItem(activity, ViewIds.favorite);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.search_bar).getVisibility());

        ((EditText) activity.findViewById(ViewIds.search_input)).setText("news");
        // Typing the query starts a search, and PageShadow records the query as found.
        assertEquals("news", page().found);
        // Feeds the listener active match 0 of 3 total; the count text must then show both 1 and
        // 3.
        page().findListener.onFindResultReceived(0, 3, true);
        TextView count = activity.findViewById(ViewIds.search_count);
        assertTrue(count.getText().toString(), count.getText().toString().contains("1") && count.getText().toString().contains("3"));
        activity.findViewById(ViewIds.search_next).performClick();
        activity.findViewById(ViewIds.search_previous).performClick();
        assertEquals(1, page().next);
        assertEquals(1, page().previous);

        page().findListener.onFindResultReceived(0, 0, true);
        // With zero matches, the next button is disabled.
        assertFalse(activity.findViewById(ViewIds.search_next).isEnabled());

        activity.findViewById(ViewIds.search_close).performClick();
        // Closing the search bar brings the toolbar content back.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.toolbar_content).getVisibility());
    }

    // ---- page controls ----

    @Test
    public void pageButtonsScrollByAPage() {
        PrefsManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        PrefsManager.getInstance().putInt("prisario_quick_page_flip_index", 3);
        MainActivity activity = launchWithPage("https://example.com/a");
        ViewGroup coordinator = activity.findViewById(ViewIds.coordiinateLayout);
        // With page flip on and index 3, the page buttons are the coordinator's last child; its
        // first child pages up and its second pages down.
        ViewGroup buttons = (ViewGroup) coordinator.getChildAt(coordinator.getChildCount() - 1);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertEquals(1, page().pageUps);
        assertEquals(1, page().pageDowns);
    }

    @Test
    public void volumeKeysPageWhenQuickFlipUsesThem() {
        PrefsManager.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        // With index 1, the volume keys flip pages: onKeyDown consumes both, up paging up and down
        // paging down.
        PrefsManager.getInstance().putInt("prisario_quick_page_flip_index", 1);
        MainActivity activity = launchWithPage("https://example.com/a");

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, page().pageUps);
        assertEquals(1, page().pageDowns);
    }

    @Test
    public void jumpToTopScrollsThePageToItsTop() {
        MainActivity activity = launchWithPage("https://example.com/a");
        // Scrolled to 800 first, so the jump back to 0 is visible.
        AppState.getInstance().getCurrentWebView().scrollTo(0, 800);
        assertEquals(800, AppState.getInstance().getCurrentWebView().getScrollY());
        activity.findViewById(ViewIds.top_list_flip).performClick();
        assertEquals(0, AppState.getInstance().getCurrentWebView().getScrollY());
    }

    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        MainActivity activity = launchWithPage("https://example.com/a");
        int reloads = page().getReloadInvocations();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = activity.findViewById(ViewIds.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection and called as a swipe would call it.
        java.lang.reflect.Field listener = refresh.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first; after the reload and two seconds of looper time, the spinner
        // must be off again.
        refresh.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(reloads + 1, page().getReloadInvocations());
        idle(2);
        assertFalse(refresh.isRefreshing());
    }

    // ---- home cards ----

    private static RecyclerView.ViewHolder homeCard(MainActivity activity, int type) {
        RecyclerView list = activity.findViewById(ViewIds.homeRecyclerView);
        // Each round idles one second of looper time, scans the attached rows for the view type
        // and sleeps 20 ms; 100 rounds without a match fail.
        for (int tries = 0; tries < 100; tries++) {
            idle(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder.getItemViewType() == type) {
                    return holder;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no home card of type " + type);
    }

    private static HomePageItem itemOf(RecyclerView.ViewHolder card) {
        // Maps a holder back to its HomePageItem through its adapter position in the parent list's
        // HomeCardAdapter.
        return (HomePageItem) ((HomeCardAdapter) ((RecyclerView) card.itemView.getParent()).getAdapter())
                .getItem(card.getAdapterPosition());
    }

    private static void longPressMenu(RecyclerView.ViewHolder card, int row) {
        card.itemView.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Popup rows are found by an Integer tag equal to row; the tests use 1, 2 and 3.
        menu.getContentView().findViewWithTag(row).performClick();
        idle(1);
    }

    @Test
    public void tappingASiteCardOpensIt() {
        MainActivity activity = launchWithPage(null);
        // The first card of view type 3; tapping it loads that card's URL in the current page.
        RecyclerView.ViewHolder card = homeCard(activity, 3);
        String url = itemOf(card).getUrl();
        card.itemView.performClick();
        idle(1);
        assertEquals(url, page().getLastLoadedUrl());
    }

    @Test
    public void siteCardMenuOpensInANewTab() {
        MainActivity activity = launchWithPage(null);
        RecyclerView.ViewHolder card = homeCard(activity, 3);
        String url = itemOf(card).getUrl();
        // Row 1 opens the card's URL in a second tab, which becomes the current page.
        longPressMenu(card, 1);
        assertEquals(2, AppState.getInstance().getTabCount());
        assertEquals(url, page().getLastLoadedUrl());
    }

    @Test
    public void siteCardMenuDeletesTheCard() {
        MainActivity activity = launchWithPage(null);
        RecyclerView.ViewHolder card = homeCard(activity, 3);
        HomePageItem item = itemOf(card);
        longPressMenu(card, 2);
        // Row 2 asks first; after confirming, no stored page has the card's URL and the home view
        // no longer holds the item.
        pressPositive(ShadowDialog.getLatestDialog());
        for (Object stored : BrowserDatabase.getInstance().getHomePages()) {
            assertFalse(item.getUrl().equals(((HomePageItem) stored).getUrl()));
        }
        assertFalse(activity.getTabManagerView().getHomePageView().getItems().contains(item));
    }

    @Test
    public void siteCardMenuOpensTheEditScreen() {
        MainActivity activity = launchWithPage(null);
        // Row 3 starts HomeItemEditActivity.
        longPressMenu(homeCard(activity, 3), 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemEditActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addCardStoresANewSite() {
        MainActivity activity = launchWithPage(null);
        // The card of view type 4 opens a dialog for a name and a URL, and confirming it stores a
        // page with that URL.
        homeCard(activity, 4).itemView.performClick();
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.nameEdit)).setText("Added");
        ((EditText) dialog.findViewById(ViewIds.urlEdit)).setText("https://added.example.com/");
        pressPositive(dialog);
        boolean found = false;
        for (Object stored : BrowserDatabase.getInstance().getHomePages()) {
            found |= "https://added.example.com/".equals(((HomePageItem) stored).getUrl());
        }
        assertTrue(found);
    }

    // ---- night mode brightness and schedule ----

    @Test
    public void firstNightModeOffersTheBrightnessDialog() throws Exception {
        // The first-time flag makes turning night mode on offer the brightness dialog.
        AppPreferences.getInstance().setFirstShowNightMode(true);
        MainActivity activity = launchWithPage(null);
        tapMenuItem(activity, ViewIds.nightItem);
        // Three seconds of looper time pass, then a real-time wait, before the brightness dialog
        // is expected.
        idle(3);
        Dialog dialog = awaitDialogWith(ViewIds.brightnessSeekBar);
        ((android.widget.CheckBox) dialog.findViewById(ViewIds.followSystemCheckBox)).setChecked(false);
        ((SeekBar) dialog.findViewById(ViewIds.brightnessSeekBar)).setProgress(51);
        pressPositive(dialog);

        assertEquals(51, AppPreferences.getInstance().getInt("prisario_brightness", 0));
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true));
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(AppPreferences.getInstance().isFirstShowNightMode());
        // Follow system is set back on afterwards, since resetProcessState leaves it alone.
        AppPreferences.getInstance().putBoolean2("prisario_brightness_is_follow_system", true);
    }

    @Test
    public void nightScheduleStartTimeIsPickedWithTheTimerDialog() throws Exception {
        // NightModeActivity is built directly and recorded so closeScreens destroys it.
        org.robolectric.android.controller.ActivityController<NightModeActivity> screen =
                Robolectric.buildActivity(NightModeActivity.class).setup();
        started.add(screen);
        NightModeActivity activity = screen.get();
        activity.findViewById(ViewIds.nightStartTimeLayout).performClick();
        Dialog dialog = awaitDialogWith(ViewIds.hourPicker);
        ((android.widget.NumberPicker) dialog.findViewById(ViewIds.hourPicker)).setValue(22);
        ((android.widget.NumberPicker) dialog.findViewById(ViewIds.minutePicker)).setValue(30);
        pressPositive(dialog);
        // The start time is stored as hours × 60 + minutes: 22 × 60 + 30 = 1350.
        assertEquals(22 * 60 + 30, AppPreferences.getInstance().getNightOnTime());
        assertFalse(dialog.isShowing());
        // Set to 60 × 19 = 1140, which is 19:00 in the same form, because resetProcessState does
        // not reset it.
        AppPreferences.getInstance().setNightOnTime(60L * 19);
    }

    @Test
    public void defaultBrowserPromptOffersTheDefaultAppsSettings() {
        // Another browser is the default one.
        Intent web = new Intent(Intent.ACTION_VIEW);
        // A http VIEW intent that resolves to another package makes the app find that it is not
        // the default browser.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.setDataAndType(Uri.parse("http://"), null);
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.other.browser";
        other.activityInfo.name = "com.other.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, other);
        // The current open count and prompt flag are saved, set to 4 and false for this launch,
        // and then restored right after it, before any assertion can fail.
        int count = AppPreferences.getInstance().getInt("key_open_app_count", 0);
        boolean firstPrompt = AppPreferences.getInstance().getBoolean("key_set_default_browser_enable", true);
        AppPreferences.getInstance().putInt3("key_open_app_count", 4);
        AppPreferences.getInstance().putBoolean2("key_set_default_browser_enable", false);
        MainActivity activity = launchWithPage(null);
        AppPreferences.getInstance().putInt3("key_open_app_count", count);
        AppPreferences.getInstance().putBoolean2("key_set_default_browser_enable", firstPrompt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button closes the prompt and opens the platform's default apps settings.
        dialog.findViewById(ViewIds.settingsButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
