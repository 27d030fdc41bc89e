/*
 * Drives the browser's search screen end to end under Robolectric, starting from a real
 * MainActivity and reaching SearchActivity only through the address bar tap, so each test also
 * checks the intent the main screen sends. Results are judged by the last URL the current web view
 * loaded, read through its shadow, and by whether the search screen finishes. setUp gives each
 * test fresh store singletons and its own local suggestion server, and tearDown stops that server.
 * Background work is let through by sleeping and idling the main looper, or by
 * WeatherTestSupport.waitFor polling a condition.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.browser.AppPreferences;
import app.browser.ui.AppState;
import app.data.BrowserDatabase;
import app.res.value.StringRes;
import app.resids.ResourceIdsE;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import app.store.StoreTestSupport;
import app.tabmode.TabIdProvider;
import suggest.SuggestServer;
import weather.WeatherTestSupport;

/** The search screen as the address bar opens it: go, suggestions, engines, paste, voice, search history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SearchScreenTest {

    /**
     * Built once per test in setUp; openSearch always taps this instance's address bar, so pages
     * chosen on any search screen load into its current web view.
     */
    private MainActivity main;
    /**
     * Local suggestion server, started per test; the "weather today" row comes from it, and it is
     * stopped in tearDown.
     */
    private SuggestServer server;

    @Before
    public void setUp() throws Exception {
        // Replaces the preference and database singletons before anything reads them, so
        // bookmarks, history, the chosen engine and past searches from an earlier test cannot show
        // up here.
        StoreTestSupport.freshSingletons(AppPreferences.class, PrefsManager.class, BookmarkDatabase.class, BrowserDatabase.class);
        server = WeatherTestSupport.startSuggestServer();
        // The main screen must be set up before any test taps its toolbar; the intent names
        // MainActivity and carries no page address.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs delayed main-looper work due within a second, so the toolbar and first web view are
        // ready before a test uses them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets incognito on the shared tab id provider so no test starts in it.
        TabIdProvider.getInstance().setIncognito(false);
    }

    /** Taps the address bar and starts the screen it asks for. */
    private SearchActivity openSearch() throws Exception {
        main.findViewById(ViewIds.toolbarText).performClick();
        // Throws on getComponent if the tap started nothing, and the assertion fails if it started
        // anything other than the search screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The short sleep plus idle lets background results posted back to the main looper reach
        // the screen before the test looks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** As the keyboard does when it opens: the window keeps its height, its visible frame loses 300 px. */
    private static void showKeyboard(View field) {
        // Reports a display 300 px shorter than the root view, so a layout pass sees less room
        // than the window has; the idle then runs that layout and anything it posts.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(field.getRootView().getHeight() - 300);
        field.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static EditText input(SearchActivity search) {
        return search.findViewById(ViewIds.searchInput);
    }

    private static String loaded() {
        // The last load in whatever web view AppState holds as current when this is called.
        return shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void typedAddressOrWordsGoAndAnEmptyFieldDoesNothing() throws Exception {
        SearchActivity search = openSearch();
        input(search).setText("example.com/news");
        search.findViewById(ViewIds.goButton).performClick();
        assertEquals("http://example.com/news", loaded());
        assertTrue(search.isFinishing());

        // The words go to the engine as one query component.
        search = openSearch();
        input(search).setText("rock & roll");
        input(search).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Encoding example: "rock & roll" becomes rock%20%26%20roll, each space %20 and the
        // ampersand %26, so the ampersand cannot split the query string.
        assertEquals("https://www.google.com/search?q=rock%20%26%20roll", loaded());

        search = openSearch();
        // With nothing typed the go button is hidden, so only the keyboard action can be tried.
        assertEquals(View.GONE, search.findViewById(ViewIds.goButton).getVisibility());
        input(search).onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        // The last load is still the previous search, so the empty action loaded nothing, and the
        // screen stays open.
        assertEquals("https://www.google.com/search?q=rock%20%26%20roll", loaded());
        assertFalse(search.isFinishing());
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneGoes() throws Exception {
        // Seeds one bookmark, one visit and one past search, each containing "wea", so the list
        // should mix all three with the server's suggestion.
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle("Weather radar");
        bookmark.setUrl("https://radar.example/");
        BookmarkDatabase.getInstance().insertBookmark(bookmark);
        UserHistoryItem visit = new UserHistoryItem();
        visit.setTitle("Sea weather");
        visit.setUrl("https://sea.example/");
        visit.setTime(1000L);
        BookmarkDatabase.getInstance().insertHistoryEntry(visit);
        com.prisario.browser.entity.SearchHistoryItem past = new com.prisario.browser.entity.SearchHistoryItem();
        past.setTitle("wealth tax");
        past.setTime(2000L);
        past.setCount(1);
        BrowserDatabase.getInstance().insertSearchHistory(past);

        SearchActivity search = openSearch();
        input(search).setText("wea");
        View list = search.findViewById(ViewIds.suggestionList);
        // Waits for the server's suggestion; the local rows are then checked without further
        // waiting.
        WeatherTestSupport.waitFor(() -> WeatherTestSupport.findText(list, "weather today") != null);
        assertNotNull(WeatherTestSupport.findText(list, "https://radar.example/"));
        assertNotNull(WeatherTestSupport.findText(list, "https://sea.example/"));
        assertNotNull(WeatherTestSupport.findText(list, "wealth tax"));

        View row = WeatherTestSupport.findText(list, "weather today");
        // The match is a text view inside a row; climbing until the parent is the list reaches the
        // row whose click chooses the suggestion.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The chosen suggestion is searched with the default engine, its space encoded as %20.
        assertEquals("https://www.google.com/search?q=weather%20today", loaded());
    }

    @Test
    public void chosenSearchEngineIsKeptAndUsed() throws Exception {
        // Over the home page, a quick engine button sends the typed words encoded.
        SearchActivity search = openSearch();
        input(search).setText("cats & dogs");
        search.findViewById(ViewIds.engineButton0).performClick();
        // engineButton0 gives a Google image search (tbm=isch) with the same encoding as the main
        // engine.
        assertEquals("https://www.google.com/search?tbm=isch&q=cats%20%26%20dogs", loaded());

        search = openSearch();
        search.findViewById(ViewIds.engineMenuButton).performClick();
        // The engine menu is a PopupWindow, so it is found through the application shadow, not the
        // activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(ViewIds.bingItem).performClick();
        assertFalse(menu.isShowing());

        search = openSearch();
        input(search).setText("kittens");
        search.findViewById(ViewIds.goButton).performClick();
        // A new search screen uses Bing, so the choice was stored rather than held by the earlier
        // screen; Bing's URL uses http.
        assertEquals("http://www.bing.com/search?q=kittens", loaded());
    }

    @Test
    public void shortcutBarEditsTheFieldAndPasteAndGoGoes() throws Exception {
        SearchActivity search = openSearch();
        EditText field = input(search);
        showKeyboard(field);
        // After showKeyboard the newest dialog is the shortcut bar; its buttons are looked up in
        // its decor view.
        View bar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        field.setText("example");
        // Cursor after "example" (7 characters); ".com" goes in there, giving 11 characters with
        // the cursor after them.
        field.setSelection(7);
        WeatherTestSupport.findText(bar, ".com").performClick();
        assertEquals("example.com", field.getText().toString());
        assertEquals(11, field.getSelectionStart());
        bar.findViewById(ResourceIdsE.resIdLowerG1).performClick();
        // One tap moves the cursor back one place, from 11 to 10.
        assertEquals(10, field.getSelectionStart());
        bar.findViewById(ResourceIdsE.resIdLowerH1).performClick();
        bar.findViewById(ResourceIdsE.resIdLowerH1).performClick();
        // Two taps of the other button from 10 end at 11, the text's length, so the cursor does
        // not pass the end.
        assertEquals(11, field.getSelectionStart());

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://paste.example/page"));
        // The field is emptied before the tap that opens the paste popup; the clipboard already
        // holds a link.
        field.setText("");
        field.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewWithTag("PasteAndGo").performClick();
        // Paste-and-go loads the clipboard text unchanged, then closes the screen.
        assertEquals("https://paste.example/page", loaded());
        assertTrue(search.isFinishing());
    }

    @Test
    public void clipboardCardOffersTheCopiedTextAndOpensIt() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Set before the screen opens, so the card can offer it as the screen starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://copied.example/page"));
        SearchActivity search = openSearch();
        View card = search.findViewById(ViewIds.clipboardPanel);
        WeatherTestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertNotNull(WeatherTestSupport.findText(card, "https://copied.example/page"));
        assertNotNull(WeatherTestSupport.findText(card, search.getString(StringRes.clipboardOpenLabel)));
        card.performClick();
        assertEquals("https://copied.example/page", loaded());
    }

    @Test
    public void voiceSearchGoesWithTheFirstResult() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(ViewIds.voiceButton).performClick();
        // The microphone starts speech recognition for a result; the test acts as the recognizer
        // and sends back two candidates.
        Intent listen = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("weather", "whether")));
        shadowOf(search).receiveResult(listen, Activity.RESULT_OK, heard);
        // Only the first candidate, "weather", is searched.
        assertEquals("https://www.google.com/search?q=weather", loaded());
    }

    @Test
    public void searchesAreSavedListedTappedAndCleared() throws Exception {
        SearchActivity search = openSearch();
        input(search).setText("kittens");
        search.findViewById(ViewIds.goButton).performClick();
        // The search is saved in the background, so the test waits until the stored list holds it.
        WeatherTestSupport.waitFor(() -> BrowserDatabase.getInstance().getSearchHistoryUrls().contains("kittens"));

        // Goes home before reopening the search screen, whose history labels then show the saved
        // query.
        AppState.getInstance().goHome();
        search = openSearch();
        View labels = search.findViewById(ViewIds.historyLabels);
        WeatherTestSupport.waitFor(() -> WeatherTestSupport.findText(labels, "kittens") != null);
        WeatherTestSupport.findText(labels, "kittens").performClick();
        assertEquals("https://www.google.com/search?q=kittens", loaded());

        search = openSearch();
        search.findViewById(ViewIds.historyEditButton).performClick();
        // Two taps on the edit button come before the confirm dialog; the idle lets that dialog
        // appear.
        search.findViewById(ViewIds.historyEditButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WeatherTestSupport.findText(confirm, search.getString(StringRes.confirm)).performClick();
        View header = search.findViewById(ViewIds.historyHeader);
        // Both the stored searches and the visible header must go, the header hidden once nothing
        // is left.
        WeatherTestSupport.waitFor(() -> BrowserDatabase.getInstance().getSearchHistoryUrls().isEmpty()
                && header.getVisibility() == View.GONE);

        // In private mode a search still loads but must not be saved.
        AppState.getInstance().setPrivateMode(true);
        search = openSearch();
        input(search).setText("secret");
        search.findViewById(ViewIds.goButton).performClick();
        // A save that should not happen gives no event to wait on, so the check follows a fixed
        // 300 ms delay.
        Thread.sleep(300);
        assertTrue(BrowserDatabase.getInstance().getSearchHistoryUrls().isEmpty());
    }
}
