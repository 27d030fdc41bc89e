/*
 * Provides the form for creating a bookmark folder and moving a given list of items into it. The
 * parent defaults to the folder on top of BaseTabFragment.backStack, or a synthetic root. Tapping
 * the parent opens BookmarkFolderTreeFragment as a picker, which calls setParentFolder back.
 * Saving inserts the folder and reads it back by its timestamp URL to learn its id. It then
 * re-parents every item in the list under that id, reloads the owning tab and closes this form and
 * the folder tree.
 */
package app.bookmark;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.webviewlib.entity.BookmarkItem;

import app.browser.FragmentTransactions;
import app.browser.tabs.BaseFragment;
import app.browser.tabs.BaseTabFragment;
import app.resids.AnimIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;

import java.util.List;

import app.util.KeyboardUtils;
import app.util.ToastUtil;

public class BookmarkNewFolderFragment extends BaseFragment implements View.OnClickListener {


    /**
     * The parent for the new folder. onViewCreated2 always sets it before the save button can be
     * tapped, and setParentFolder replaces it.
     */
    private BookmarkItem selectedFolder;

    private final BaseTabFragment callback;

    private AppCompatImageView confirmButton;

    private TextView parentText;

    private EditText nameInput;

    /**
     * The folders to move into the new folder once it is saved. They are also passed unchanged to
     * the folder picker.
     */
    private final List items;

    public Toolbar toolbar;

    private TextView titleView;

    public BookmarkNewFolderFragment(BaseTabFragment callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        int rid=v.getId();
        if (rid == ViewIds.parentFolderText) {
            KeyboardUtils.hideKeyboard(nameInput, context);
            // Opens the folder tree in picker mode through its three-argument constructor, so a
            // tap there comes back through setParentFolder.
            FragmentTransactions.addFragment((AppCompatActivity) this.context, new BookmarkFolderTreeFragment(this.callback, this, this.items), "BookmarkFolderTreeFragmentBookmarkNewFolderFragment", AnimIds.enter, AnimIds.exit);
        } else if (rid == ViewIds.saveButton) {
            KeyboardUtils.hideKeyboard(nameInput, context);
            String folderName = nameInput.getText().toString();

            // Blank or whitespace-only names are rejected with a toast. The untrimmed text is what
            // gets stored.
            if (TextUtils.isEmpty(folderName.trim())) {
                ToastUtil.showToast(context, StringRes.folderNameEmpty);
                return;
            }  
            
            BookmarkItem bookmarkFolderItem = new BookmarkItem();
            bookmarkFolderItem.setTitle(folderName);
            // The URL is the current time in milliseconds, so getBookmarksByUrl below can find the
            // stored row and its id. Position 1 is the value the folder tree checks when rejecting
            // duplicate titles.
            bookmarkFolderItem.setUrl(String.valueOf(System.currentTimeMillis()));
            bookmarkFolderItem.setPosition(1);
            bookmarkFolderItem.setParentId(selectedFolder.getId());
            bookmarkFolderItem.setUpdateTime(System.currentTimeMillis());
            // The level is one deeper than the parent. Under the root (level -1) the new folder
            // gets level 0, and the moved items get level 1.
            bookmarkFolderItem.setFolderLevel(selectedFolder.getFolderLevel() + 1);

            // Whatever insertBookmarkUnique returns is shown as a toast.
            ToastUtil.showToast(context, BookmarkDatabase.getInstance().insertBookmarkUnique(bookmarkFolderItem));

            List items = BookmarkDatabase.getInstance().getBookmarksByUrl(bookmarkFolderItem.getUrl());
            // If the new row can't be found, nothing is moved and the form stays open.
            if (items.size() == 0) {
                return;
            }

            for (BookmarkItem toBeMovedFolder : (List<BookmarkItem>) this.items) {
                toBeMovedFolder.setParentId(((BookmarkItem) items.get(0)).getId());
                toBeMovedFolder.setFolderLevel(((BookmarkItem) items.get(0)).getFolderLevel()+ 1 );
                BookmarkDatabase.getInstance().updateBookmark(toBeMovedFolder);
                BookmarkDatabase.getInstance().updateFolderLevels(toBeMovedFolder);
            }

            if (callback != null) {
                callback.reloadData();
            }       
            // Closes this form, then also closes the fragment registered under the tag
            // "BookmarkFolderTreeFragment" if the fragment manager finds one.
            FragmentTransactions.removeFragment((AppCompatActivity) context, BookmarkNewFolderFragment.this, AnimIds.enter, AnimIds.exit);
            
            BookmarkFolderTreeFragment bookmarkFolderTreeFragment = (BookmarkFolderTreeFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
            if (bookmarkFolderTreeFragment != null) {
                FragmentTransactions.removeFragment((AppCompatActivity) context, bookmarkFolderTreeFragment, AnimIds.enter, AnimIds.exit);
            }          
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.newFolderFragment;
    }

    @Override
    protected void onViewCreated2(View view, LayoutInflater layoutInflater, Bundle bundle) {
        super.onViewCreated2(view, layoutInflater, bundle);
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(nameInput, context);
                context.onBackPressed();
            }
        });

        titleView = view.findViewById(ViewIds.toolbarTitle);
        
        nameInput = view.findViewById(ViewIds.folderNameInput);     
        confirmButton = view.findViewById(ViewIds.saveButton);
        confirmButton.setOnClickListener(this);
        parentText = view.findViewById(ViewIds.parentFolderText);
        parentText.setOnClickListener(this);
        
        // The default parent is the folder on top of backStack. When that lookup doesn't give
        // exactly one row, a synthetic root with id -1 and level -1 is used.
        List items = BookmarkDatabase.getInstance().getBookmarkById(BaseTabFragment.backStack.peek());         
        if (items.size() == 1) {
            selectedFolder = (BookmarkItem) items.get(0);
            parentText.setText(((BookmarkItem) items.get(0)).getTitle());
        } else {
            selectedFolder = new BookmarkItem();
            selectedFolder.setId(-1);
            selectedFolder.setFolderLevel(-1);
            selectedFolder.setTitle(this.context.getString(StringRes.rootFolder));
            parentText.setText(StringRes.rootFolder);
        }
    }

    @Override
    protected Object loadData() {
        return super.loadData();
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        this.titleView.setTextColor(ThemeManager.getInstance().getToolbarColor());
        // Night mode tints the save button with a fixed color. Otherwise it uses the toolbar
        // color.
        if (ThemeManager.getInstance().isNightMode()) {
            this.confirmButton.setColorFilter(-11775396, PorterDuff.Mode.SRC_IN);
        } else {
            this.confirmButton.setColorFilter(ThemeManager.getInstance().getToolbarColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called by the folder tree picker. A null argument leaves the current parent and its label
     * unchanged.
     */
    public void setParentFolder(BookmarkItem bookmarkFolderItem) {
        if (bookmarkFolderItem != null) {
            this.selectedFolder = bookmarkFolderItem;
            this.parentText.setText(bookmarkFolderItem.getTitle());
        }
    }
}
