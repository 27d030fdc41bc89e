/*
 * Filters the history list shown by a HistoryFragment as the user types in a header search box.
 * allHistory holds the full list taken from the fragment's adapter. On each text change it is
 * copied into filteredHistory, the copy is pruned to items whose title or URL contains the query,
 * and the result is regrouped by date and pushed back into the adapter together with the keyword.
 * An empty query restores the full list, and an empty-state view appears whenever the filter
 * leaves nothing. searchVisible guards showSearch and hideSearch, while the open/close input
 * methods change only the views.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bookmark.HistoryFragment;
import app.browser.BrowserUtils;
import app.resids.DrawableIds;
import app.resids.ViewIds;
import app.res.value.StringRes;
import app.settings.ThemeManager;
import app.text.ClipboardHelper;
import app.util.KeyboardUtils;
import app.util.ListUtils;

public class HistorySearchController implements View.OnClickListener, TextView.OnEditorActionListener {

    private final HistoryFragment owner;
    private final View headerView;
    private final View searchIconView;
    private FrameLayout suggestionsLayout;
    private View emptyView;
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    /**
     * Filled from the adapter in refreshHistory; typing has no effect until then, since
     * onQueryChanged returns early while it is empty.
     */
    public List allHistory;
    /**
     * Rebuilt as a fresh copy of allHistory before each filter and pruned in place, so allHistory
     * itself is never modified here.
     */
    public List filteredHistory;
    private boolean searchVisible = false;
    /**
     * Mirrors emptyView's visibility so the view is only toggled when the state actually changes.
     */
    private boolean emptyShown = false;

    public HistorySearchController(HistoryFragment owner, View headerView, View searchIconView) {
        this.owner = owner;
        this.headerView = headerView;
        this.searchIconView = searchIconView;
        initViews();
    }

    private void onQueryChanged(String etStr) {
        // With no history or no owner nothing happens: the list, clear button and empty view keep
        // their previous state.
        if (ListUtils.size(allHistory) == 0 || owner == null) {
            return;
        }
        // Copying first matters because filterHistory removes items in place. After typing "ab"
        // and deleting back to "a", the fresh copy restores the items that "ab" had removed.
        copyHistory();
        if (TextUtils.isEmpty(etStr)) {
            resetHistoryList();
            clearButton.setVisibility(View.GONE);
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
            return;
        }
        filterHistory(etStr);
        clearButton.setVisibility(View.VISIBLE);
    }

    private void resetHistoryList() {
        owner.adapter.setKeyword("");
        owner.adapter.setHistoryItems(BrowserUtils.groupHistoryByDate(owner.getActivity(), this.allHistory));
        owner.adapter.notifyDataSetChanged();
    }

    private void filterHistory(String keyword) {
        // Matching is a case-insensitive substring test on title or URL, both lowercased in the
        // default locale; keyword "News" keeps an item whose URL contains "news".
        String lowerKeyword = keyword.toLowerCase();
        Iterator iterator = this.filteredHistory.iterator();
        while (iterator.hasNext()) {
            UserHistoryItem item = (UserHistoryItem) iterator.next();
            String title = item.getTitle().toLowerCase();
            String url = item.getUrl().toLowerCase();
            if (!title.contains(lowerKeyword) && !url.contains(lowerKeyword)) {
                iterator.remove();
            }
        }
        if (this.filteredHistory.size() == 0) {
            showEmptyView();
        } else if (emptyShown) {
            emptyView.setVisibility(View.GONE);
            emptyShown = false;
        }
        // The adapter receives the keyword as typed, not the lowercased one, along with the
        // date-grouped survivors.
        owner.adapter.setKeyword(keyword);
        owner.adapter.setHistoryItems(BrowserUtils.groupHistoryByDate(owner.getActivity(), this.filteredHistory));
        owner.adapter.notifyDataSetChanged();
    }

    private void initViews() {
        // Views are bound only when both roots are non-null; the other methods dereference these
        // fields without checking.
        if (headerView == null || searchIconView == null) {
            return;
        }
        suggestionsLayout = headerView.findViewById(ViewIds.search_box);
        headerView.findViewById(ViewIds.search_close).setOnClickListener(this);
        emptyView = searchIconView.findViewById(ViewIds.empty_layout);
        ((ImageView) emptyView.findViewById(ViewIds.empty_image)).setImageResource(DrawableIds.ic_history_empty);
        searchEditText = headerView.findViewById(ViewIds.search_input);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String etStr = s.toString();
                HistorySearchController.this.onQueryChanged(etStr);
            }
        });
        clearButton = headerView.findViewById(ViewIds.search_clear);
        clearButton.setOnClickListener(this);
    }

    private void showEmptyView() {
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    public void copyHistory() {
        // When allHistory is empty, filteredHistory is left as it was, which is null if no copy
        // was ever made.
        if (ListUtils.size(allHistory) == 0) {
            return;
        }
        filteredHistory = new ArrayList<>();
        filteredHistory.addAll(allHistory);
    }

    /**
     * Hides the title bar and shows the input with the history hint; the flag makes a second call
     * a no-op.
     */
    public void showSearch() {
        if (searchVisible) {
            return;
        }
        searchVisible = true;
        headerView.findViewById(ViewIds.title_bar).setVisibility(View.GONE);
        suggestionsLayout.setVisibility(View.VISIBLE);
        searchEditText.setHint(StringRes.search_history_hint);
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(searchEditText, owner.getActivity());
    }

    public void hideSearch() {
        if (!searchVisible) {
            return;
        }
        searchVisible = false;
        KeyboardUtils.hideKeyboard(searchEditText, owner.getActivity());
        // clearSearchText empties the input, which runs onQueryChanged and restores the list when
        // history exists; resetHistoryList is then called directly so the adapter is reset even if
        // onQueryChanged returned early.
        clearSearchText();
        resetHistoryList();
        if (emptyShown) {
            emptyView.setVisibility(View.GONE);
            emptyShown = false;
        }
    }

    /**
     * Only hides the keyboard and the input row; the text, the filtered list and searchVisible
     * stay as they are.
     */
    public void closeSearchInput() {
        KeyboardUtils.hideKeyboard(searchEditText, owner.getActivity());
        headerView.findViewById(ViewIds.title_bar).setVisibility(View.VISIBLE);
        suggestionsLayout.setVisibility(View.GONE);
    }

    public boolean isSearchShown() {
        return searchVisible;
    }

    public void refreshHistory() {
        if (owner == null || owner.adapter == null) {
            return;
        }
        allHistory = owner.adapter.getFilteredItems();
        if (searchVisible && searchEditText != null) {
            // While searching, the current text is reapplied to the new list so the view stays
            // filtered; otherwise only the copy is refreshed.
            onQueryChanged(ClipboardHelper.getText(searchEditText));
        } else {
            copyHistory();
        }
        // allHistory is checked first, so filteredHistory, which is not rebuilt when allHistory is
        // empty, is only read after a copy has been made.
        if (searchVisible && (ListUtils.size(allHistory) == 0 || filteredHistory.size() == 0)) {
            showEmptyView();
        }
    }

    public void updateBackground() {
        suggestionsLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.search_box_night : DrawableIds.search_box_day);
    }

    public void clearSearchText() {
        headerView.findViewById(ViewIds.title_bar).setVisibility(View.VISIBLE);
        // Empty text fires the watcher, which resets the list and hides the clear button and the
        // empty view.
        searchEditText.setText("");
        suggestionsLayout.setVisibility(View.GONE);
    }

    /**
     * Counterpart of closeSearchInput: shows the input again without touching searchVisible or the
     * hint.
     */
    public void openSearchInput() {
        headerView.findViewById(ViewIds.title_bar).setVisibility(View.GONE);
        suggestionsLayout.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(searchEditText, owner.getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.search_close) {
            // The close button only delegates to the fragment's updateEmptyState and does not call
            // hideSearch here.
            owner.updateEmptyState();
        } else if (id == ViewIds.search_clear) {
            searchEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any listed IME action, or a hardware Enter (event is null for IME-only actions), only
        // dismisses the keyboard, because filtering already runs on every keystroke.
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(searchEditText, owner.getActivity());
            return true;
        }
        return false;
    }
}
