/*
 * Static helpers for list item spacing and adapter header and footer counts.
 */
package app.browser;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.StringListAdapter;
import decoration.SpacingDecoration;
import app.util.DensityUtils;

public abstract class RecyclerViewHelper {

    public static void addGridDecoration(Activity activity, RecyclerView recyclerView) {
        // 4 dp is converted to pixels for the display density before the spacing decoration is
        // built.
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(activity, 4f)));
    }

    /**
     * Returns 100 whatever its arguments.
     */
    public static int getPlaceholderValue(int width, int height, int padding) {
        return 100;
    }

    public static void onViewTransition(View old, View newView) {
    }

    /**
     * Sets the adapter's footer count to zero.
     */
    public static void resetTopOffset(StringListAdapter adapter) {
        adapter.setFooterCount(0);
    }

    public static void resetBottomOffset(StringListAdapter adapter) {
        adapter.setHeaderCount(0);
    }
}
