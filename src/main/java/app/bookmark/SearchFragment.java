/*
 * Drives a search screen where typed text filters bookmarks, browsing history and saved search
 * keywords into a suggestion list. A submitted query is loaded through AppState, recorded in
 * search history unless the tab is incognito, and then the hosting activity is finished. loadData
 * gathers the three lists, and onDataLoaded stores them in fields that onTextChanged and
 * filterSuggestions read on each edit. Typed text is also sent to
 * WeatherRequests.searchAssociativeWords, and words from AssociativeWordsEvent arrive over
 * EventBus and go into the same adapter under a shared lock. A bottom panel shows the current
 * page, the clipboard text and an engine bar, and a shortcut bar follows the keyboard gap measured
 * in onGlobalLayout.
 */
package app.bookmark;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.BookmarkHistoryAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.browser.tabs.BaseFragment;

import app.browser.BrowserUtils2;
import app.browser.SearchEngineUrls;

import org.greenrobot.eventbus.EventBus;

import app.tabmode.TabIdProvider;
import weblib.ToastMessages;

import app.data.BrowserDatabase;

import dialog.DialogHelper;

import event.AssociativeWordsEvent;

import app.text.ClipboardHelper;
import task.TaskRunner;

import label.OnLabelClickListener;
import label.OnLabelLongClickListener;

import app.dialog2.ClipboardPopup;
import app.dialog2.SearchEngineMenu;
import app.dialog2.UrlShortcutBar;

import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;

import app.store.BookmarkDatabase;

import weather.WeatherRequests;

import app.browser.ui.AppState;

import app.settings.ThemeManager;

import thumbnail.SiteIcons;

import app.util.DelayedExecutor;
import app.util.KeyboardUtils;
import app.util.ListUtils;
import app.util.ToastUtil;

import app.web.util.SearchUrlUtils;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.view.TouchView;
import com.prisario.browser.view.labelview.StackLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, text, editor-action and global-layout listener, so every view
 * wired in onViewCreated2 routes back into onClick, onTextChanged, onEditorAction or
 * onGlobalLayout.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView suggestionList;
    private AppCompatEditText searchInput;
    private TextView cancelButton;
    private AppCompatImageView clearButton;
    private AppCompatImageView menuButton;
    private AppCompatImageView voiceButton;
    private AppCompatImageView goButton;
    private View historyHeader;
    private View bottomPanel;
    private AppCompatImageView editToggleButton;
    /**
     * On the home page its visibility comes from SearchEngineUrls.getAddressBarFlag for the
     * current text, and elsewhere it is GONE. updateCardVisibility reads it.
     */
    public View engineBar;
    private TextView engineButton0;
    private TextView engineButton1;
    private TextView engineButton2;
    private TextView engineButton3;
    private TextView engineButton4;

    private View pageInfoPanel;
    private AppCompatImageView pageIcon;
    private TextView pageTitle;
    private TextView pageUrl;

    private View clipboardPanel;
    private TextView clipboardLabel;
    private TextView clipboardUrl;

    private StackLabel historyLabels;
    private BookmarkHistoryAdapter suggestionAdapter;
    /**
     * Null until onDataLoaded has run. Entries are removed in place when a label is deleted in
     * edit mode.
     */
    private List<String> historyKeywords;
    /**
     * Bookmarks and browsing history from the last load are read by filterSuggestions. Null or
     * empty lists simply give no matches.
     */
    private List<BookmarkItem> bookmarkItems;
    private List<UserHistoryItem> userHistoryItems;

    /**
     * Created lazily on the first layout pass. It stays shown only while the measured keyboard gap
     * is at least 200 pixels.
     */
    private UrlShortcutBar shortcutBar;
    /**
     * Kept so that releaseHelpers can dismiss it if it is showing. A new popup is built on each
     * qualifying click on the input.
     */
    private ClipboardPopup pasteMenu;
    private View rootView;
    private View adSpacerView;
    private NativeAdsContainer nativeAdsContainer;
    /**
     * Reused on every touch event to read the edit button's screen bounds, instead of allocating a
     * rectangle each time.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Set from the fragment arguments and consumed once in onResume.
     */
    private boolean autoStartVoice = false;

    /**
     * The flag is stored under the key that onViewCreated2 reads back. No "title" string is put
     * in, so the input starts empty.
     */
    public static SearchFragment newInstance(boolean autoStartVoiceRecognition) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("auto_start_voice_recognition", autoStartVoiceRecognition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The day or night drawable is picked once and applied to all five engine buttons. refresh
     * calls this after a theme change.
     */
    private void applyThemeBackgrounds() {
        int btnBg = ThemeManager.getInstance().isNightMode()
                ? DrawableIds.engineButtonNight
                : DrawableIds.engineButtonDay;
        engineButton0.setBackgroundResource(btnBg);
        engineButton1.setBackgroundResource(btnBg);
        engineButton2.setBackgroundResource(btnBg);
        engineButton3.setBackgroundResource(btnBg);
        engineButton4.setBackgroundResource(btnBg);
    }

    private void updateClipboardPanel() {
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The card offers what was copied; with nothing on the clipboard it is hidden.
                String copied = ClipboardHelper.getClipboardText(context);
                // A web URL gets the open label and any other text gets the search label. In both
                // cases the copied text itself is shown underneath.
                if (!TextUtils.isEmpty(copied)) {
                    clipboardLabel.setText(SearchUrlUtils.isWebUrl(copied)
                            ? StringRes.clipboardOpenLabel
                            : StringRes.clipboardSearchLabel);
                    clipboardUrl.setText(copied);
                    clipboardPanel.setVisibility(View.VISIBLE);
                } else {
                    clipboardPanel.setVisibility(View.GONE);
                }
                // Runs after the clipboard panel's visibility is set, so the bottom panel matches
                // the new state.
                updateCardVisibility();
            }
        });
    }

    /**
     * On the home page the panel is hidden. Elsewhere it is shown with the current web view's
     * icon, title and URL. If no web view is returned, the panel is still made visible and keeps
     * whatever text it held before.
     */
    private void refreshPageInfo() {
        if (!AppState.getInstance().isHomePage()) {
            pageInfoPanel.setVisibility(View.VISIBLE);
            CustomWebView webView = AppState.getInstance().getCurrentWebView();
            if (webView != null) {
                SiteIcons.loadIcon(
                        pageIcon,
                        webView.iconLoader.getIcon(webView.getUrl()),
                        ThemeManager.getInstance().isNightMode() ? DrawableIds.defaultIconNight : DrawableIds.defaultIconDay
                );
                pageTitle.setText(webView.getTitle());
                pageUrl.setText(webView.getUrl());
            }
        } else {
            pageInfoPanel.setVisibility(View.GONE);
        }
        // Called last so the bottom panel reflects the page panel's new visibility.
        updateCardVisibility();
    }

    /**
     * heightDiff is the root view height minus the visible frame's bottom edge, and bottom is that
     * edge. For example, a root of 2000 and a bottom of 1200 give 800, so the bar is shown at
     * offset 1200. A later bottom of 1150 only moves it, and a gap under 200 dismisses it.
     */
    private void onKeyboardHeightChanged(int heightDiff, int bottom) {
        if (shortcutBar == null) {
            shortcutBar = new UrlShortcutBar(context, searchInput);
        }
        if (heightDiff >= 200) {
            if (shortcutBar.isShowing()) {
                // The offset is pushed only when it differs, since layout passes fire often.
                if (bottom != shortcutBar.getOffset()) {
                    shortcutBar.updateOffset(bottom);
                }
            } else {
                shortcutBar.show(bottom);
            }
        } else {
            shortcutBar.dismiss();
        }
    }

    /**
     * Empty input shows the voice and cancel buttons, while any text swaps them for clear and go.
     * Exactly two of the four are visible at a time.
     */
    private void updateActionIcons(boolean inputEmpty) {
        voiceButton.setVisibility(inputEmpty ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(inputEmpty ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(inputEmpty ? View.VISIBLE : View.GONE);
        goButton.setVisibility(inputEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The bottom panel is shown while at least one of the page, clipboard or engine cards is
     * visible, and hidden once all three are not.
     */
    private void updateCardVisibility() {
        if (pageInfoPanel.getVisibility() == View.VISIBLE
                || clipboardPanel.getVisibility() == View.VISIBLE
                || engineBar.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    private void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringRes.shareSubject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser so the user picks the target app, and started from the hosting
        // activity's context.
        Intent chooserIntent = Intent.createChooser(intent, context.getString(StringRes.shareChooserTitle));
        context.startActivity(chooserIntent);
    }

    /**
     * The popup is offered only when the clipboard holds text and the input is empty. Otherwise
     * the click does nothing here.
     */
    private void showPasteMenu(View button) {
        final String clipboardText = ClipboardHelper.getClipboardText(context);
        if (TextUtils.isEmpty(clipboardText)) {
            return;
        }
        if (searchInput == null
                || searchInput.getText() == null
                || TextUtils.isEmpty(searchInput.getText())) {
            pasteMenu = new ClipboardPopup(context);
            pasteMenu.setListener(new ClipboardPopup.Listener() {
                @Override
                public void onClick(ClipboardPopup dialog, View itemView) {
                    dialog.dismiss();
                    searchInput.setText(clipboardText);
                    Editable editable = searchInput.getText();
                    // The cursor goes to the end of what the field actually kept after setText.
                    int position = TextUtils.isEmpty(editable) ? 0 : editable.length();
                    searchInput.setSelection(position);
                    if ("PasteAndGo".equals(itemView.getTag())) {
                        // If the field kept fewer characters than the clipboard held, the full
                        // clipboard text is searched; otherwise the field's text is. For example,
                        // clipboard "abc" leaves position 3, and 3 > 3 is false, so the field's
                        // "abc" is used.
                        String searchText = clipboardText.length() > position ? clipboardText : searchInput.getText().toString();
                        submitSearch(searchText);
                    }
                }
            });
            pasteMenu.show(button);
        }
    }

    /**
     * Matching is a case-insensitive substring test: the query and each title, URL and keyword are
     * upper-cased before contains. For example, "note" becomes "NOTE" and matches a bookmark
     * titled "Daily Notes". A section with no matches is passed to the adapter as null, not as an
     * empty list.
     */
    private void filterSuggestions(String query) {
        if (suggestionAdapter == null) {
            return;
        }
        // Uses the same class lock as onFoundSearchAssociativeWords, so filtered results and
        // associated words are never written to the adapter at the same time.
        synchronized (BookmarkHistoryAdapter.class) {
            // The query must be non-null. An empty query matches every non-empty title, URL and
            // keyword, since contains("") is true.
            String normalizedQuery = query.toUpperCase();
            List<BookmarkItem> filteredBookmarks = null;
            if (!ListUtils.isEmpty(bookmarkItems)) {
                for (BookmarkItem item : bookmarkItems) {
                    String title = item.getTitle();
                    String url = item.getUrl();
                    // && binds tighter than ||, so an item matches when either its non-empty title
                    // or its non-empty URL contains the query.
                    if (!TextUtils.isEmpty(title) && title.toUpperCase().contains(normalizedQuery)
                            || !TextUtils.isEmpty(url) && url.toUpperCase().contains(normalizedQuery)) {
                        if (filteredBookmarks == null) {
                            filteredBookmarks = new ArrayList<>();
                        }
                        filteredBookmarks.add(item);
                    }
                }
            }

            List<UserHistoryItem> filteredHistory = null;
            if (!ListUtils.isEmpty(userHistoryItems)) {
                for (UserHistoryItem item : userHistoryItems) {
                    String title = item.getTitle();
                    String url = item.getUrl();
                    if (!TextUtils.isEmpty(title) && title.toUpperCase().contains(normalizedQuery)
                            || !TextUtils.isEmpty(url) && url.toUpperCase().contains(normalizedQuery)) {
                        if (filteredHistory == null) {
                            filteredHistory = new ArrayList<>();
                        }
                        filteredHistory.add(item);
                    }
                }
            }

            List<String> filteredKeywords = null;
            if (!ListUtils.isEmpty(historyKeywords)) {
                for (String keyword : historyKeywords) {
                    // Empty keywords are skipped, so they never appear in the filtered list.
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }
                    if (keyword.toUpperCase().contains(normalizedQuery)) {
                        if (filteredKeywords == null) {
                            filteredKeywords = new ArrayList<>();
                        }
                        filteredKeywords.add(keyword);
                    }
                }
            }

            suggestionAdapter.setData(filteredBookmarks, filteredHistory, filteredKeywords);
        }
    }

    /**
     * Also dismisses the shortcut bar, which would otherwise stay on screen after the keyboard
     * goes.
     */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(searchInput, context);
        if (shortcutBar != null) {
            shortcutBar.dismiss();
        }
    }

    /**
     * The query is loaded, and it is recorded in search history unless the tab is incognito. The
     * hosting activity is then finished. An empty (or blank) query does nothing.
     */
    public void submitSearch(String query) {
        // The caller must pass non-null text, because trim is called on it directly.
        if (query.trim().isEmpty()) {
            return;
        }
        AppState.getInstance().loadUrl(query, false);
        hideKeyboard();

        if (!TabIdProvider.getInstance().isIncognito()) {
            final SearchHistoryItem item = new SearchHistoryItem();
            item.setTitle(query.trim());
            item.setTime(System.currentTimeMillis());
            item.setCount(1);
            // The item is built on the calling thread with the trimmed query, the current time and
            // a count of 1. Only the database insert runs in the TaskRunner task.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDatabase.getInstance().insertSearchHistory(item);
                }
            });
        }
        // The search screen closes right after the load starts, whether or not history was
        // written.
        context.finish();
    }

    /**
     * Leaves label edit mode and lets the theme restore the edit button's tint, undoing the red
     * filter set when editing began.
     */
    public void disableEditing() {
        historyLabels.setEditable(false);
        ThemeManager.getInstance().applyThemeToView(editToggleButton, true);
    }

    /**
     * Engines 0 to 4 match the five engine buttons in onClick, and each builds its URL from the
     * encoded words through SearchEngineUrls. Any other value loads the raw, unencoded query.
     * After that, the same history write and finish follow as in submitSearch.
     */
    public void searchWithEngine(String query, int engine) {
        String url;
        // The engine URLs take the words as given, so they go in encoded.
        String words = Uri.encode(query);
        switch (engine) {
            case 0:
                url = SearchEngineUrls.buildGoogleImageUrl(words);
                break;
            case 1:
                url = SearchEngineUrls.buildAmazonUrl(words);
                break;
            case 2:
                url = SearchEngineUrls.buildYoutubeUrl(words);
                break;
            case 3:
                url = SearchEngineUrls.buildWikipediaUrl(words);
                break;
            case 4:
                url = SearchEngineUrls.buildGoogleNewsUrl(words);
                break;
            default:
                url = query;
                break;
        }
        AppState.getInstance().loadUrl(url, false);
        hideKeyboard();

        if (!TabIdProvider.getInstance().isIncognito()) {
            final SearchHistoryItem item = new SearchHistoryItem();
            item.setTitle(query.trim());
            item.setTime(System.currentTimeMillis());
            item.setCount(1);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDatabase.getInstance().insertSearchHistory(item);
                }
            });
        }
        context.finish();
    }

    public boolean isLabelsEditable() {
        return historyLabels.isEditable();
    }

    /**
     * Removes the layout listener so onGlobalLayout stops firing for this fragment, then closes
     * both popups. Each step is skipped when its object was never created.
     */
    public void releaseHelpers() {
        if (searchInput != null) {
            searchInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (shortcutBar != null) {
            shortcutBar.dismiss();
        }
        if (pasteMenu != null && pasteMenu.isShowing()) {
            pasteMenu.dismiss();
        }
    }

    public void setSearchText(String query) {
        if (searchInput != null) {
            // This setText fires onTextChanged, so the suggestions and icons refresh before the
            // cursor moves to the end.
            searchInput.setText(query);
            searchInput.setSelection(searchInput.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every completed edit sends the whole current text, including an empty one, to
        // WeatherRequests.searchAssociativeWords.
        WeatherRequests.searchAssociativeWords(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code passed to startVoiceSearch in onClick and onResume. Other
        // requests and cancelled results are ignored.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition result becomes the query: it is shown in the input and
            // submitted at once, which also finishes the activity.
            if (results.size() > 0) {
                String query = results.get(0);
                searchInput.setText(query);
                submitSearch(query);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Each view given this fragment as its click listener in
        // onViewCreated2 lands in one branch.
        int id = view.getId();
        if (id == ViewIds.engineMenuButton) {
            hideKeyboard();
            SearchEngineMenu engineMenu = new SearchEngineMenu(context);
            engineMenu.setIconView(menuButton);
            engineMenu.show(view);
        } else if (id == ViewIds.voiceButton) {
            BrowserUtils2.startVoiceSearch(context, 300, this);
        } else if (id == ViewIds.clearButton) {
            searchInput.setText("");
        } else if (id == ViewIds.cancelButton) {
            hideKeyboard();
            context.onBackPressed();
        } else if (id == ViewIds.goButton) {
            submitSearch(ClipboardHelper.getTextFrom(searchInput));
        } else if (id == ViewIds.historyEditButton) {
            // The first click enters label edit mode and tints the button red. A second click,
            // while editing, asks whether to clear all search history.
            if (!historyLabels.isEditable()) {
                historyLabels.setEditable(true);
                editToggleButton.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            } else {
                hideKeyboard();
                // The confirmation dialog opens 100 ms after the keyboard is hidden.
                DelayedExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(context);
                        builder.title = context.getString(StringRes.clearHistoryTitle);
                        builder.message = context.getString(StringRes.clearHistoryMessage);
                        builder.negativeText = context.getString(StringRes.cancel);
                        builder.positiveText = context.getString(StringRes.confirm);
                        builder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                TaskRunner.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The history is cleared inside the TaskRunner task, and
                                        // then reloadData runs there as well, so the keyword list
                                        // is reloaded after the clear.
                                        BrowserDatabase.getInstance().clearSearchHistory();
                                        reloadData();
                                    }
                                });
                                dialogInterface.dismiss();
                            }
                        };
                        DialogHelper.show(context, builder);
                    }
                }, 100L);
            }
        } else if (id == ViewIds.searchInput) {
            // Clicks on the input itself offer the paste popup when the conditions in
            // showPasteMenu hold.
            showPasteMenu(view);
        } else if (id == ViewIds.engineButton0) {
            searchWithEngine(ClipboardHelper.getTextFrom(searchInput), 0);
        } else if (id == ViewIds.engineButton1) {
            searchWithEngine(ClipboardHelper.getTextFrom(searchInput), 1);
        } else if (id == ViewIds.engineButton2) {
            searchWithEngine(ClipboardHelper.getTextFrom(searchInput), 2);
        } else if (id == ViewIds.engineButton3) {
            searchWithEngine(ClipboardHelper.getTextFrom(searchInput), 3);
        } else if (id == ViewIds.engineButton4) {
            searchWithEngine(ClipboardHelper.getTextFrom(searchInput), 4);
        } else if (id == ViewIds.clipboardFillButton) {
            // The fill button only copies the clipboard text into the input, whereas clicking the
            // clipboard panel itself submits it straight away.
            setSearchText(clipboardUrl.getText().toString());
        } else if (id == ViewIds.clipboardPanel) {
            submitSearch(clipboardUrl.getText().toString());
        } else if (id == ViewIds.pageInfoPanel) {
            // Clicking the page panel loads the current page URL as a new search. Share, copy and
            // edit act on that same URL text.
            submitSearch(pageUrl.getText().toString());
        } else if (id == ViewIds.pageShareButton) {
            shareText(pageUrl.getText().toString());
        } else if (id == ViewIds.pageCopyButton) {
            KeyboardUtils.hideKeyboard(searchInput, context);
            ClipboardHelper.copyText(context, pageUrl.getText().toString());
            ToastUtil.showToast(context, ToastMessages.copySuccess);
        } else if (id == ViewIds.pageEditButton) {
            // This setText fires onTextChanged, so the suggestions are filtered by the page URL.
            searchInput.setText(pageUrl.getText().toString());
            searchInput.setSelection(searchInput.length());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onGlobalLayout only measures in portrait, so the bar would no longer be positioned in
        // landscape; it is dismissed on the switch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && shortcutBar != null) {
            shortcutBar.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as early as onCreate so associated-word events can arrive before the view
        // exists. onViewCreated2 registers again only after onDestroyView has unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Pending associated-word requests are cancelled only when the input still holds text.
        if (searchInput != null && searchInput.length() > 0) {
            WeatherRequests.cancelAssociativeRequests();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detached so that later text changes on this view no longer reach onTextChanged.
        searchInput.removeTextChangedListener(this);
        releaseHelpers();
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The method accepts the five listed IME actions or an Enter key-down event. Anything else
        // returns false, leaving the editor to handle it as usual.
        if (actionId != EditorInfo.IME_ACTION_GO
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT
                && actionId != EditorInfo.IME_ACTION_SEND
                && actionId != EditorInfo.IME_ACTION_SEARCH
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER
                        || event.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        submitSearch(ClipboardHelper.getTextFrom(searchInput));
        return true;
    }

    @Subscribe
    public void onFoundSearchAssociativeWords(AssociativeWordsEvent event) {
        // Holds the same lock as filterSuggestions. Before the adapter exists, the words are
        // dropped.
        synchronized (BookmarkHistoryAdapter.class) {
            if (suggestionAdapter != null) {
                suggestionAdapter.setExtraTexts(event.getWords());
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only portrait is measured, for a fresh visible frame on each layout pass.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rect rect = new Rect();
            searchInput.getWindowVisibleDisplayFrame(rect);
            int rootViewHeight = searchInput.getRootView().getHeight();
            onKeyboardHeightChanged(rootViewHeight - rect.bottom, rect.bottom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the soft input mode for when the window comes back: the keyboard is kept visible if
        // the shortcut bar was up, and hidden otherwise.
        if (shortcutBar != null && shortcutBar.isShowing()) {
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after one start, so a later resume does not open voice input again.
        if (autoStartVoice) {
            BrowserUtils2.startVoiceSearch(context, 300, this);
            autoStartVoice = false;
        }
    }

    /**
     * This method fires on every edit. Until onDataLoaded has run, historyKeywords is null, and the
     * history header is then left as it is.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A NullPointerException from any step is caught, and the rest of the update is skipped.
        try {
            // Any edit ends label edit mode.
            disableEditing();
            if (TextUtils.isEmpty(s)) {
                if (historyKeywords != null && !historyKeywords.isEmpty()) {
                    historyHeader.setVisibility(View.VISIBLE);
                }
                // With empty input, the adapter shows only saved keywords and the suggestion list
                // is hidden.
                suggestionAdapter.setDataWithExtra(null, null, historyKeywords, null);
                updateActionIcons(true);
                suggestionList.setVisibility(View.GONE);
            } else {
                updateActionIcons(false);
                suggestionList.setVisibility(View.VISIBLE);
                historyHeader.setVisibility(View.GONE);
                // With text, the header is hidden and bookmarks, history and keywords are filtered
                // by the full current text.
                filterSuggestions(s.toString());
            }
            // The engine bar is updated before refreshPageInfo because that call ends in
            // updateCardVisibility, which reads the engine bar's visibility.
            engineBar.setVisibility(AppState.getInstance().isHomePage()
                    ? SearchEngineUrls.getAddressBarFlag(ClipboardHelper.getTextFrom(searchInput))
                    : View.GONE);
            refreshPageInfo();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentSearch;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = view;

        menuButton = (AppCompatImageView) view.findViewById(ViewIds.engineMenuButton);
        menuButton.setOnClickListener(this);
        SearchEngineMenu.updateEngineIcon(menuButton);

        searchInput = (AppCompatEditText) view.findViewById(ViewIds.searchInput);
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            // The title is set before the text listener is attached, so it does not trigger
            // onTextChanged. That is why updateActionIcons is called by hand below.
            searchInput.setText(bundle.getString("title"));
            autoStartVoice = getArguments().getBoolean("auto_start_voice_recognition", false);
        }
        searchInput.addTextChangedListener(this);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnEditorActionListener(this);
        searchInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        searchInput.setOnClickListener(this);
        // Re-registers after onDestroyView has unregistered and the view is rebuilt. The check
        // avoids a second registration right after onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        voiceButton = (AppCompatImageView) view.findViewById(ViewIds.voiceButton);
        voiceButton.setOnClickListener(this);
        clearButton = (AppCompatImageView) view.findViewById(ViewIds.clearButton);
        clearButton.setOnClickListener(this);
        cancelButton = (TextView) view.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(this);

        goButton = (AppCompatImageView) view.findViewById(ViewIds.goButton);
        goButton.setOnClickListener(this);
        updateActionIcons(TextUtils.isEmpty(searchInput.getText()));

        bottomPanel = view.findViewById(ViewIds.bottomPanel);
        historyHeader = view.findViewById(ViewIds.historyHeader);
        historyLabels = (StackLabel) view.findViewById(ViewIds.historyLabels);
        editToggleButton = (AppCompatImageView) view.findViewById(ViewIds.historyEditButton);
        editToggleButton.setOnClickListener(this);

        suggestionList = (RecyclerView) view.findViewById(ViewIds.suggestionList);
        suggestionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter receives this fragment, and filterSuggestions, onTextChanged and
        // onDataLoaded all feed it data afterwards.
        suggestionAdapter = new BookmarkHistoryAdapter(context, this);
        suggestionList.setAdapter(suggestionAdapter);

        // The engine bar and both panels are bound before refreshPageInfo and updateClipboardPanel
        // run, because both end in updateCardVisibility, which reads all three.
        engineBar = view.findViewById(ViewIds.engineBar);
        engineBar.setVisibility(AppState.getInstance().isHomePage()
                ? SearchEngineUrls.getAddressBarFlag(ClipboardHelper.getTextFrom(searchInput))
                : View.GONE);

        engineButton0 = (TextView) view.findViewById(ViewIds.engineButton0);
        engineButton0.setOnClickListener(this);
        engineButton1 = (TextView) view.findViewById(ViewIds.engineButton1);
        engineButton1.setOnClickListener(this);
        engineButton2 = (TextView) view.findViewById(ViewIds.engineButton2);
        engineButton2.setOnClickListener(this);
        engineButton3 = (TextView) view.findViewById(ViewIds.engineButton3);
        engineButton3.setOnClickListener(this);
        engineButton4 = (TextView) view.findViewById(ViewIds.engineButton4);
        engineButton4.setOnClickListener(this);

        pageInfoPanel = view.findViewById(ViewIds.pageInfoPanel);
        pageInfoPanel.setOnClickListener(this);
        pageIcon = (AppCompatImageView) view.findViewById(ViewIds.pageIcon);
        pageTitle = (TextView) view.findViewById(ViewIds.pageTitle);
        pageUrl = (TextView) view.findViewById(ViewIds.pageUrl);
        view.findViewById(ViewIds.pageShareButton).setOnClickListener(this);
        view.findViewById(ViewIds.pageCopyButton).setOnClickListener(this);
        view.findViewById(ViewIds.pageEditButton).setOnClickListener(this);

        clipboardPanel = view.findViewById(ViewIds.clipboardPanel);
        clipboardPanel.setOnClickListener(this);
        clipboardUrl = (TextView) view.findViewById(ViewIds.clipboardText);
        clipboardLabel = (TextView) view.findViewById(ViewIds.clipboardLabel);
        view.findViewById(ViewIds.clipboardFillButton).setOnClickListener(this);

        refreshPageInfo();
        updateClipboardPanel();

        // The ad spacer gets the bottom margin only while a native ad view is present, and 0 when
        // the container reports null.
        final int adBottomMargin = context.getResources().getDimensionPixelSize(DimenIds.adBottomMargin);
        adSpacerView = view.findViewById(ViewIds.adSpacer);
        nativeAdsContainer = (NativeAdsContainer) view.findViewById(ViewIds.nativeAdsContainer);
        nativeAdsContainer.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {
            @Override
            public void onNativeViewChanged(NativeAdView nativeView) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adSpacerView.getLayoutParams();
                params.bottomMargin = nativeView != null ? adBottomMargin : 0;
                adSpacerView.setLayoutParams(params);
            }
        });
        // The data lists stay null until onDataLoaded receives the results, so early edits filter
        // against nothing.
        reloadData();
        // The keyboard is shown 200 ms later, on the main thread.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(searchInput, context);
            }
        }, 200L);
    }

    /**
     * The bookmarks, browsing history and search keywords are gathered for onDataLoaded.
     */
    @Override
    protected Object loadData() {
        // Bookmarks, browsing history and saved search keywords are read from two databases into
        // one holder.
        SearchData data = new SearchData();
        data.bookmarks = BookmarkDatabase.getInstance().getBookmarksByType(0);
        data.userHistory = BookmarkDatabase.getInstance().getHistory();
        data.historyKeywords = BrowserDatabase.getInstance().getSearchHistoryUrls();
        return data;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The fields are replaced by the new lists, so later filtering sees only this load.
        SearchData searchData = (SearchData) data;
        historyKeywords = searchData.historyKeywords;
        bookmarkItems = searchData.bookmarks;
        userHistoryItems = searchData.userHistory;

        // An empty keyword list hides the header and returns before the adapter and labels are
        // set, so no label listeners are attached on that path.
        if (historyKeywords.isEmpty()) {
            historyHeader.setVisibility(View.GONE);
            return;
        }
        if (suggestionAdapter != null) {
            suggestionAdapter.setData(null, null, historyKeywords);
        }
        // At most 20 labels are shown. With 35 keywords only the first 20 appear, while all 35
        // stay available for filtering.
        historyLabels.setLabelList(historyKeywords.size() > 20 ? historyKeywords.subList(0, 20) : historyKeywords);
        historyLabels.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onLabelClick(View view, String label) {
                // In edit mode only a label's delete button acts, removing the keyword from the
                // database and the list and hiding the header once none are left. Outside edit
                // mode, tapping a label submits it as a search.
                if (historyLabels.isEditable()) {
                    if (view.getId() == ViewIds.labelDeleteButton) {
                        BrowserDatabase.getInstance().deleteSearchHistory(label);
                        historyKeywords.remove(label);
                        if (historyKeywords.isEmpty()) {
                            historyHeader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    submitSearch(label);
                }
            }
        });
        // A long press enters edit mode the same way as the first click on the edit button.
        historyLabels.setOnLabelLongClickListener(new OnLabelLongClickListener() {
            @Override
            public void onLabelLongClick(View view, String label) {
                if (!historyLabels.isEditable()) {
                    historyLabels.setEditable(true);
                    editToggleButton.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }
            }
        });
        ((TouchView) rootView).addTouchListener(historyLabels, new TouchView.OnTouchEventListener() {
            @Override
            public void onTouchEvent(View view, MotionEvent event) {
                editToggleButton.getGlobalVisibleRect(visibleRect);
                if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return;
                }
                if (historyLabels.isEditable()) {
                    historyLabels.setEditable(false);
                    ThemeManager.getInstance().applyThemeToView(editToggleButton, true);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Re-applies the day or night look to the engine buttons, labels, list rows, shortcut bar,
        // panels and ad container after a theme change.
        super.refresh();
        applyThemeBackgrounds();
        if (historyLabels != null) {
            historyLabels.updateTheme();
        }
        if (suggestionAdapter != null) {
            suggestionAdapter.notifyDataSetChanged();
        }
        if (shortcutBar != null) {
            shortcutBar.refreshTheme();
        }
        int bgRes = ThemeManager.getInstance().isNightMode()
                ? DrawableIds.panelNight
                : DrawableIds.panelDay;
        adSpacerView.setBackgroundResource(bgRes);
        bottomPanel.setBackgroundResource(bgRes);
        historyHeader.setBackgroundResource(bgRes);
        suggestionList.setBackgroundResource(bgRes);
        ThemeManager.getInstance().applyTheme(nativeAdsContainer);
    }

    /**
     * This holder carries the results of loadData to onDataLoaded.
     */
    public static class SearchData {
        /**
         * These fields are private, but the enclosing class can read and set them, and it is the
         * only code shown doing so.
         */
        private List<String> historyKeywords;
        private List<BookmarkItem> bookmarks;
        private List<UserHistoryItem> userHistory;
    }
}
