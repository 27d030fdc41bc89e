package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.BaseBookmarkFragment;
import app.resids.ViewIds;
import app.util.KeyboardUtils;

/**
 * The bookmark list's search mode: a search bar takes the anchor's (the toolbar's) place and the
 * list shows only the bookmarks and folders of the open folder whose title or URL contains the
 * typed text, with the match highlighted. updateLayout leaves the mode and shows the full list.
 */
public class ActionModeController implements View.OnClickListener, TextWatcher {

    private final BaseBookmarkFragment fragment;
    private final View anchorView;
    private final View searchBar;
    private final EditText searchInput;
    private final View clearButton;
    /** The open folder's items; each query filters a copy of it. */
    private List allItems = new ArrayList();
    private boolean active;

    public ActionModeController(BaseBookmarkFragment fragment, View anchorView, View rootView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.searchBar = rootView.findViewById(ViewIds.search_box);
        this.searchInput = rootView.findViewById(ViewIds.search_input);
        this.clearButton = rootView.findViewById(ViewIds.search_clear);
        clearButton.setOnClickListener(this);
        rootView.findViewById(ViewIds.search_close).setOnClickListener(this);
    }

    /** Shows the search bar in the anchor's place, with an empty query. */
    public void start() {
        active = true;
        searchInput.removeTextChangedListener(this);
        searchInput.setText("");
        clearButton.setVisibility(View.GONE);
        anchorView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
    }

    /** Starts listening to the input and opens the keyboard on it. */
    public void attach() {
        searchInput.addTextChangedListener(this);
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(searchInput, fragment.getActivity());
    }

    /** Hands the current query to the adapter, so rows highlight it when they are bound again. */
    public void syncSelection() {
        if (fragment.adapter != null) {
            fragment.adapter.setKeyword(active ? getQuery() : null);
        }
    }

    /** Takes the adapter's freshly loaded items as the source and filters them again. */
    public void refreshState() {
        if (fragment.adapter == null) {
            return;
        }
        fragment.adapter.sortItems();
        allItems = new ArrayList(fragment.adapter.getItems());
        if (active) {
            applyQuery();
        }
    }

    /** Leaves search mode: the toolbar and the full list come back. */
    public void updateLayout() {
        if (!active) {
            return;
        }
        active = false;
        searchInput.removeTextChangedListener(this);
        KeyboardUtils.hideKeyboard(searchInput, fragment.getActivity());
        searchBar.setVisibility(View.GONE);
        anchorView.setVisibility(View.VISIBLE);
        if (fragment.adapter != null) {
            fragment.adapter.setKeyword(null);
            // A fresh list, since sortItems refills the adapter's list in place.
            fragment.adapter.setItems(new ArrayList());
            fragment.adapter.sortItems();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    public boolean isActive() {
        return active;
    }

    private String getQuery() {
        return searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
    }

    private void applyQuery() {
        String query = getQuery();
        clearButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        List shown = new ArrayList();
        String lower = query.toLowerCase();
        for (Object item : allItems) {
            BookmarkItem bookmark = (BookmarkItem) item;
            if (TextUtils.isEmpty(lower) || contains(bookmark.getTitle(), lower)
                    || (bookmark.getPosition() == 0 && contains(bookmark.getUrl(), lower))) {
                shown.add(bookmark);
            }
        }
        fragment.adapter.setItems(shown);
        fragment.adapter.setKeyword(query);
        fragment.adapter.notifyDataSetChanged();
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase().contains(lowerQuery);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.search_clear) {
            searchInput.setText("");
        } else if (v.getId() == ViewIds.search_close) {
            fragment.updateEmptyView();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (active && fragment.adapter != null) {
            applyQuery();
        }
    }
}
