/*
 * Shows the bookmark list with its own toolbar, on top of BaseBookmarkFragment, which supplies the
 * adapter, selection state and folder navigation. The overflow button builds a popup menu from the
 * current list state. Each choice is dispatched by its string resource id to select, new folder,
 * import, export, sort or edit. Check mode swaps the normal toolbar for a selection bar with a
 * close button and a count. The title follows the folder id on top of BaseTabFragment.backStack.
 * refresh re-tints the toolbar and its icons from ThemeManager.
 */
package app.bookmark;

import android.graphics.LightingColorFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.webviewlib.entity.BookmarkItem;

import app.browser.BookmarkSorter;
import app.browser.BrowserDialogs;
import app.browser.DocumentIntents;
import app.browser.tabs.BaseTabFragment;
import app.dialog2.ItemPopupMenu;
import app.dialog2.ListPopup;
import org.greenrobot.eventbus.Subscribe;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.MenuIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;

import app.event.BookmarkBackupEvent;
import app.event.BookmarkImportEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BookmarkListFragment extends BaseBookmarkFragment implements Toolbar.OnMenuItemClickListener, ItemPopupMenu.ItemChooseCallback {


    public static final String TAG = "c";

    /**
     * Formats the export file-name date as year_month_day using the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    public Toolbar toolbar;  

    public TextView titleView;

    private LinearLayout emptyView2 ;

    public TextView countText;

    /**
     * Resource ids for the four sort choices. Their order matches the sort modes 0 to 3 set in the
     * sort popup.
     */
    private static final int [] optionIds = {StringRes.sortMode0, StringRes.sortMode1, StringRes.sortMode2, StringRes.sortMode3};

    /**
     * In check mode only import and export are offered. Otherwise, with an empty list the menu is
     * [new folder, import, export]. With items it has five entries, and sort is always last at
     * index 4, which onMenuItemClick relies on.
     */
    private int[] buildMenuIds() {
        if (isCheckMode()) {
            return new int[]{StringRes.importBookmarks, StringRes.exportBookmarks};
        }

        List<Integer> menuIds = new ArrayList<>();

        int dataSize = adapter.getItemCount();

        if (dataSize != 0) {
            menuIds.add(StringRes.select);
        }
        menuIds.add(StringRes.newFolder);

        menuIds.add(StringRes.importBookmarks);
        menuIds.add(StringRes.exportBookmarks);
        
        if (dataSize != 0) {
            menuIds.add(StringRes.sort);
        }

        int[] ids = new int[menuIds.size()];
        for (int i = 0; i < menuIds.size(); i++) {
            ids[i] = menuIds.get(i).intValue();
        }

        return ids;
    }

    @Override
    public void updateEmptyView(){
        super.updateEmptyView();
        // The empty state decides whether the check-mode toolbar item shows, so that item is
        // recomputed here.
        onSelectionChanged();
    }

    @Override
    public View getActionAnchorView() {
        return toolbar;
    }

    @Override
    protected void onViewReady(View view) {
        // emptyView2 is the selection bar shown in check mode. It holds the close button and the
        // selected-count text.
        emptyView2 = view.findViewById(ViewIds.selectionBar);    
        ImageView cancelIcon = view.findViewById(ViewIds.selectionCloseButton);
        cancelIcon.setOnClickListener(this);
        countText = view.findViewById(ViewIds.selectedCountText);

        toolbar = view.findViewById(ViewIds.bookmarkToolbar);
        titleView = view.findViewById(ViewIds.toolbarTitle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        // The menu must be inflated before onSelectionChanged and refresh look up its items.
        toolbar.inflateMenu(MenuIds.bookmarkList);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onSelectionChanged() {
        // The check-mode item is hidden while already in check mode. Otherwise it is shown only
        // when the list has at least one item.
        if (isCheckMode()) {
        	toolbar.getMenu().findItem(ViewIds.menuCheckMode).setVisible(false);
        } else {
        	MenuItem menuItem = toolbar.getMenu().findItem(ViewIds.menuCheckMode);
            boolean hasItems;
            hasItems = adapter.getItemCount() != 0;
            menuItem.setVisible(hasItems);
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count != 0) {
            // Writes the count into the selectedCount format string. For example, 3 selected items
            // give that string with 3 filled in.
            countText.setText(String.format(getString(StringRes.selectedCount),count));
        } else {
            countText.setText(String.format(getString(StringRes.selectedCount),0));
        }
    }

    @Override
    protected void onBackNavigated() {
        // backStack holds folder ids with the open folder on top. -1 stands for the root and gets
        // the plain bookmarks title.
        int parentId = BaseTabFragment.backStack.peek();
        if (parentId == -1){
            titleView.setText(StringRes.bookmarks);
        }
        else {
            List items = BookmarkDatabase.getInstance().getBookmarkById(BaseTabFragment.backStack.peek());
            // The title changes only when exactly one row matches the id. Otherwise the previous
            // title stays.
            if (items.size() == 1) {
                titleView.setText(((BookmarkItem) items.get(0)).getTitle());
            }
        }
    }

    @Override
    protected void onFolderOpened(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onCheckModeChanged(boolean isChecked) {
        if(isChecked){
            // Entering check mode replaces the back icon and titles with the selection bar.
            this.emptyView2.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(null);
            titleView.setText(null);
        }
        else {
        	this.emptyView2.setVisibility(View.GONE);
            toolbar.setNavigationIcon(DrawableIds.navigationBack);
            // Leaving check mode restores the back icon and recomputes the folder title from
            // backStack. It also reapplies the toolbar theme because the toolbar was changed.
            onBackNavigated();
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
        }
    }

    @Override
    public void onItemChosen(int titleRes, int position) {
        if (titleRes == StringRes.select) {
            // A single item is pre-selected before check mode starts. With more items, check mode
            // opens with whatever selectedItems already holds, and an empty list does nothing.
            int size = adapter.getItemCount();
            if (size != 0) {
                if (size == 1) {
                    selectedItems.addAll(adapter.getItems());
                }
                enterCheckMode();
            }
        }
        else if (titleRes == StringRes.newFolder) {
            // Proposes a name that doesn't clash with a title in the current list, starting from
            // suffix 1.
            BrowserDialogs.showAddBookmarkDialog(context, this, generateFolderName(1));
        }
        else if (titleRes == StringRes.importBookmarks) {
            // Import opens a text document picker with request code 720. Export asks to create an
            // HTML document with request code 710.
            DocumentIntents.openDocument(context, "text/*", 720);
        }
        else if (titleRes == StringRes.exportBookmarks) {   
            // The name is "Bookmark_" followed by the current date in the dateFormat pattern
            // year_month_day.
            String fileName = "" + ("Bookmark_" + dateFormat.format(Long.valueOf(System.currentTimeMillis())));
            DocumentIntents.createDocument(context, fileName, "text/html", 710);
        }
        else if (titleRes == StringRes.sort) {
            
            // The popup opens with the stored sort mode highlighted.
            int savedMode = BookmarkSorter.getInstance().getSortMode();

            List options = new ArrayList();
            options.add(StringRes.sortMode0);
            options.add(StringRes.sortMode1);
            options.add(StringRes.sortMode2);
            options.add(StringRes.sortMode3);

            ListPopup popup = new ListPopup(context,optionIds,true);  
            popup.setSelectedIndex(savedMode);
            popup.setTextSize(14);
            popup.setIconSize(20);
            popup.setItemListener(new ListPopup.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Indexes 0 to 3 set the matching sort mode and reload the list. Any other
                    // index returns without reloading.
                    if (index == 0) {
                        BookmarkSorter.getInstance().setSortMode(0);
                    } else if (index == 1) {
                        BookmarkSorter.getInstance().setSortMode(1);
                    } else if (index == 2) {
                        BookmarkSorter.getInstance().setSortMode(2);
                    } else if (index == 3) {
                        BookmarkSorter.getInstance().setSortMode(3);
                    } else {
                        return;
                    }

                    reloadData();
                }
            });

            // When the overflow button is found, the popup is placed under it with y set to the
            // button's top on screen plus its height. Otherwise it is shown against the toolbar.
            View anchor = toolbar.findViewById(ViewIds.menuMore);  
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                // Align popup under the anchor button
                popup.showAt(anchor, Gravity.TOP | Gravity.END, 0, location[1] + anchor.getHeight());
            } else {
                popup.show(toolbar);
            }
        }
        else if (titleRes == StringRes.edit) {
            // Edit acts only on the first selected item.
            if(!selectedItems.isEmpty()) {
                editItem((BookmarkItem) selectedItems.get(0));
            }
        }
    }

    /**
     * Builds the new-folder label plus index and compares it with every title in
     * adapter.getItems(). On a match it recurses with index + 1 and keeps scanning with the
     * returned name. For example, with titles "L1" and "L2" (L being the label), the call with 1
     * matches "L1", the call with 2 matches "L2", and the call with 3 returns "L3".
     */
    public String generateFolderName(int index) {
        String defaultName = context.getString(StringRes.newFolder) + index;
        Iterator iterator = adapter.getItems().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            BookmarkItem bookmarkFolderItem = (BookmarkItem) iterator.next();
            if (defaultName.equals(bookmarkFolderItem.getTitle())) {
                index++;
                defaultName = generateFolderName(index);
            }
        }
        return defaultName;
    }

    @Override
    public void onClick(View view) {
        // The selection bar's close button leaves check mode. Every other click goes to the base
        // handler.
        if (view.getId() == ViewIds.selectionCloseButton) {
            exitCheckMode();
        } else {
            super.onClick(view);
        }
    }

    @Override
    @Subscribe
    public void onEvent(BookmarkBackupEvent event) {
        super.onEvent(event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
    	int rid=item.getItemId();
        // The check-mode item starts action mode. The overflow item builds and shows the popup and
        // returns true. Any other item, or a missing anchor, returns false.
        if (rid == ViewIds.menuCheckMode) {
            startActionMode();
        } else {           
            if (rid == ViewIds.menuMore) {
                View anchor = toolbar.findViewById(ViewIds.menuMore);
                if (anchor != null) {
                    int[] menuIds = buildMenuIds();
                    ItemPopupMenu popupMenu = new ItemPopupMenu(context, menuIds, true);
                    popupMenu.setOnItemChooseListener(this);

                    // When the menu ends with sort, only that last entry is flagged as checked.
                    // For five entries the flags are false, false, false, false, true.
                    if (menuIds[menuIds.length - 1] == StringRes.sort) {
                        boolean[] checkedFlags = new boolean[menuIds.length];
                        Arrays.fill(checkedFlags, false);
                        checkedFlags[menuIds.length - 1] = true;
                        popupMenu.setCheckedFlags(checkedFlags);
                    }

                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);

                    // Placed like the sort popup: just below the overflow button, aligned to the
                    // top end.
                    popupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, location[1] + anchor.getHeight());
                    return true;
                }
            }           
        }     
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.bookmarkListFragment;
    }

    @Override
    @Subscribe
    public void onEvent(BookmarkImportEvent event) {
        super.onEvent(event);
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        this.titleView.setTextColor(ThemeManager.getInstance().getToolbarColor());
        // Both toolbar icons are re-created and tinted with the theme's major text color.
        // VectorDrawableCompat.create can return null, and then that icon is left as it was.
        Menu menu = toolbar.getMenu();
        MenuItem startCheckMenu = menu.findItem(ViewIds.menuCheckMode);
        MenuItem morePopupMenu = menu.findItem(ViewIds.menuMore);

        VectorDrawableCompat startCheckDrawable =  VectorDrawableCompat.create(context.getResources(), DrawableIds.checkModeIcon, context.getTheme());
        VectorDrawableCompat morePopupDrawable =  VectorDrawableCompat.create(context.getResources(), DrawableIds.moreIcon, context.getTheme());
        
        if (startCheckDrawable != null) {
            startCheckDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            startCheckMenu.setIcon(startCheckDrawable);
        }
        if (morePopupDrawable != null) {
            morePopupDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getMajorTextColor(), 1));
            morePopupMenu.setIcon(morePopupDrawable);
        }
    }
}
