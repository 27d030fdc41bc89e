package app.browser.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resids.ViewIds;
import app.settings.ThemeManager;

/**
 * The file-type bar of the downloads list (the categoryList row). Choosing a type folds the bar
 * away (hide); back closes it the same way; reset and leaving edit mode bring it back when there
 * are at least two types to choose between.
 */
public class ActionBarController {
    private final Fragment fragment;
    private final View rootView;
    private RecyclerView bar;

    public ActionBarController(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    public void init() {
        bar = rootView.findViewById(ViewIds.categoryList);
    }

    public boolean isCategoriesShown() {
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /** Shows the bar again if it has two or more types. */
    public void showCategories() {
        if (bar != null && bar.getAdapter() != null && bar.getAdapter().getItemCount() >= 2) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public void showBar() {
        showCategories();
    }

    public void reset() {
        if (bar != null) {
            bar.scrollToPosition(0);
        }
        showCategories();
    }

    /** Rebinds the type cards after the list's tasks changed. */
    public void notifyDataChanged() {
        if (bar != null && bar.getAdapter() != null && fragment.isAdded()) {
            bar.getAdapter().notifyDataSetChanged();
        }
    }

    public void removeItems(List tasks) {
        notifyDataChanged();
    }

    public void refreshTheme() {
        if (bar != null) {
            ThemeManager.getInstance().applyTheme(bar);
        }
    }
}
