/*
 * Filters the offline file list shown by the host fragment's adapter, matching names without
 * regard to case as the user types. refresh copies the adapter's list into allFiles. Each text
 * change then rebuilds filteredFiles from it, drops files whose names don't match, and pushes the
 * result and keyword back into the same adapter; an empty query restores the full list. openSearch
 * and closeSearch swap the title bar for the search container and show or hide the keyboard after
 * 200 ms. The searching and noResultShown flags keep these transitions from repeating.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.bookmark.OfflineFilesFragment;
import app.resids.DrawableIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.util.KeyboardUtils;

public class SearchBar implements View.OnClickListener, TextView.OnEditorActionListener {

    private OfflineFilesFragment host;

    private View rootView;
    private View container;
    private FrameLayout searchContainer;
    private AppCompatEditText searchInput;
    private AppCompatImageView clearButton;
    private View noResultView;
    private boolean searching = false;
    private boolean noResultShown = false;
    /**
     * allFiles is the adapter's list as of the last refresh; filteredFiles is a fresh copy
     * narrowed by each query.
     */
    private List allFiles;
    private List filteredFiles;

    public SearchBar(OfflineFilesFragment offlineFilesFragment, View view) {
        host = offlineFilesFragment;
        rootView = view;
        container = view;
        initViews();
    }

    /**
     * Nothing happens until refresh has supplied a non-empty list. Each call restarts from a full
     * copy, so deleting letters widens the result again.
     */
    private void applyQuery(String query) {
        List list = allFiles;
        if (list == null || list.size() == 0 || host == null) {
            return;
        }
        resetFiltered();
        if (!TextUtils.isEmpty(query)) {
            filterByName(query);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            resetList();
            clearButton.setVisibility(View.GONE);
            if (noResultShown) {
                noResultView.setVisibility(View.GONE);
                noResultShown = false;
            }
        }
    }

    private void resetList() {
        // The adapter gets allFiles itself, not a copy, with an empty keyword.
        host.getAdapter().setKeyword("");
        host.getAdapter().setFiles(allFiles);
        host.getAdapter().notifyDataSetChanged();
    }

    /**
     * Example: "Rep" lowers to "rep", so of report.pdf and notes.txt only notes.txt is removed.
     * One file remains, and a no-result view left over from an earlier query is hidden.
     */
    private void filterByName(String searchText) {
        String lowerSearch = searchText.toLowerCase();
        for (int i = 0; i < allFiles.size(); i++) {
            if (!((File) allFiles.get(i)).getName().toLowerCase().contains(lowerSearch)) {
                filteredFiles.remove(allFiles.get(i));
            }
        }
        if (filteredFiles.size() == 0) {
            showNoResult();
        } else if (noResultShown) {
            noResultView.setVisibility(View.GONE);
            noResultShown = false;
        }
        host.getAdapter().setKeyword(searchText);
        host.getAdapter().setFiles(filteredFiles);
        host.getAdapter().notifyDataSetChanged();
    }

    private void initViews() {
        View view = rootView;
        // With a null root every view field stays null; noResultView is looked up in container,
        // which is the same view as rootView.
        if (view == null || container == null) {
            return;
        }
        searchContainer = view.findViewById(ViewIds.searchContainer);
        view.findViewById(ViewIds.searchBack).setOnClickListener(this);
        noResultView = container.findViewById(ViewIds.noResultView);
        ((ImageView) noResultView.findViewById(ViewIds.noResultImage)).setImageResource(DrawableIds.emptyResult);
        searchInput = view.findViewById(ViewIds.searchInput);
        searchInput.setOnEditorActionListener(this);
        // Filtering runs after every edit, including the setText("") calls of the clear button and
        // resetSearchInput, which thereby restore the full list.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                SearchBar.this.applyQuery(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        searchInput.addTextChangedListener(textWatcher);
        clearButton = view.findViewById(ViewIds.searchClear);
        clearButton.setOnClickListener(this);
    }

    private void showNoResult() {
        if (!noResultShown) {
            noResultView.setVisibility(View.VISIBLE);
            noResultShown = true;
        }
    }

    public void resetFiltered() {
        if (allFiles == null) {
            return;
        }
        filteredFiles = new ArrayList();
        filteredFiles.addAll(allFiles);
    }

    public void openSearch() {
        // A second call while already searching does nothing.
        if (!searching) {
            searching = true;
            rootView.findViewById(ViewIds.titleBar).setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchInput.setHint(StringRes.searchHint);
            searchInput.requestFocus();
            // Delay so the input has focus before the keyboard is requested
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(SearchBar.this.searchInput, host.getActivity());
                }
            }, 200L);
        }
    }

    /**
     * Emptying the input already restores the list through the watcher; resetList runs again and
     * the no-result view is hidden, while the keyboard closes 200 ms later.
     */
    public void closeSearch() {
        if (searching) {
            searching = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(SearchBar.this.searchInput, host.getActivity());
                }
            }, 200L);
            resetSearchInput();
            resetList();
            if (noResultShown) {
                noResultView.setVisibility(View.GONE);
                noResultShown = false;
            }
        }
    }

    /**
     * Unlike closeSearch, this hides the keyboard at once and leaves the searching flag and the
     * list unchanged.
     */
    public void restoreToolbar() {
        KeyboardUtils.hideKeyboard(searchInput, host.getActivity());
        rootView.findViewById(ViewIds.titleBar).setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Call after the adapter's list changes. While searching, the current query is reapplied;
     * otherwise the filtered copy is reset.
     */
    public void refresh() {
        OfflineFilesFragment offlineFilesFragment = host;
        if (offlineFilesFragment == null || offlineFilesFragment.getAdapter() == null) {
            return;
        }
        allFiles = host.getAdapter().getFiles();
        if (searching && searchInput != null) {
            applyQuery(searchInput.getText().toString());
        } else {
            resetFiltered();
        }
        // An empty result while searching shows the no-result view, even when applyQuery returned
        // early because allFiles was empty.
        if (searching && (filteredFiles == null || filteredFiles.size() == 0)) {
            showNoResult();
        }
    }

    public void updateBackground() {
        int resId = ThemeManager.getInstance().isNightMode()
                ? DrawableIds.searchBackgroundNight : DrawableIds.searchBackgroundDay;
        searchContainer.setBackgroundResource(resId);
    }

    public void resetSearchInput() {
        rootView.findViewById(ViewIds.titleBar).setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Like openSearch but shows the keyboard immediately and leaves the searching flag untouched.
     */
    public void focusSearch() {
        rootView.findViewById(ViewIds.titleBar).setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(searchInput, host.getActivity());
    }

    @Override
    public void onClick(View view) {
        // Back asks the host to close the search; clear empties the input, which the watcher turns
        // into the full list.
        int id = view.getId();
        if (id != ViewIds.searchBack) {
            if (id == ViewIds.searchClear) {
                searchInput.setText("");
            }
        } else {
            host.onSearchClosed();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Any IME action or the Enter key closes the keyboard
        boolean handled = actionId == 2 || actionId == 6 || actionId == 5 || actionId == 4
                || actionId == 3 || (event != null && event.getKeyCode() == 66);
        // Unhandled actions return false so other handlers still receive them.
        if (!handled) {
            return false;
        }
        KeyboardUtils.hideKeyboard(searchInput, host.getActivity());
        return true;
    }
}
