/*
 * Lets the user save a bookmark with a title, a URL and a target folder, with an option to also
 * add it to the home page. It lives inside BookmarkPagerFragment. Tapping the folder name switches
 * the pager to page 1, where the folder list posts a BookmarkFolderEvent; this fragment receives
 * it and stores it as selectedFolder. Save checks both fields, runs saveBookmark through
 * TaskRunner and closes the pager dialog without waiting for the result. The fragment subscribes
 * to EventBus in onCreate and unsubscribes in onDestroyView.
 */
package app.bookmark2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;

import app.browser.BrowserUtils2;
import app.browser.TintDrawables;
import app.browser.tabs.BaseFragment;
import app.browser.ui.AppState;
import app.data.BrowserDatabase;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.store.BookmarkDatabase;

import homepage.HomePageItem;

import event.BookmarkFolderEvent;

import org.greenrobot.eventbus.EventBus;

import task.TaskRunner;

import app.util.ToastUtil;
import util.ViewUtils;

public class BookmarkEditFragment extends BaseFragment implements View.OnClickListener {
    private EditText titleEdit;
    private EditText urlEdit;

    private TextView folderNameView;
    /**
     * Null means the root folder. It is set only from a BookmarkFolderEvent.
     */
    private BookmarkItem selectedFolder;
    private AppCompatCheckBox checkBox;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentBookmarkAdd;
    }

    @Override
    protected void onViewCreated2(View root, LayoutInflater inflater, Bundle savedInstanceState) {

        titleEdit = root.findViewById(ViewIds.titleEdit);
        urlEdit = root.findViewById(ViewIds.urlEdit);
        ViewUtils.setBackground(titleEdit, TintDrawables.createFocusedDrawable(context.getResources()));
        ViewUtils.setBackground(urlEdit, TintDrawables.createFocusedDrawable(context.getResources()));

        folderNameView = root.findViewById(ViewIds.folderName);
        folderNameView.setOnClickListener(this);
        folderNameView.setBackground(TintDrawables.createFocusedDrawable(context.getResources()));

        TextView cancel = root.findViewById(ViewIds.cancelButton);
        cancel.setOnClickListener(this);
        BrowserUtils2.applyDefaultTextStyle(cancel);

        TextView save = root.findViewById(ViewIds.saveButton);
        save.setOnClickListener(this);
        BrowserUtils2.applyInverseTextStyle(save);

        // Prefills the fields from the last page AppState holds and shows the page-info block.
        // With no page, the block is hidden and the fields start empty.
        if (!AppState.getInstance().isEmpty()) {
            titleEdit.setText(AppState.getInstance().getLastTitle());
            urlEdit.setText(AppState.getInstance().getLastUrl());
            root.findViewById(ViewIds.pageInfoLayout).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(ViewIds.pageInfoLayout).setVisibility(View.GONE);
        }

        checkBox = root.findViewById(ViewIds.homePageCheckBox);
        // The whole option row acts as the tap target that flips the checkbox.
        root.findViewById(ViewIds.homePageOption).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Guarded so that unregister runs only when this fragment is actually registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventSelectedBookmarkFolderChanged(BookmarkFolderEvent event) {

        // Events that arrive after the host activity is destroyed are ignored.
        if (context.isDestroyed()) return;

        selectedFolder = event.getBookmark();
        if(folderNameView != null) {
            // A null folder shows the root-folder label.
            folderNameView.setText(selectedFolder == null ? context.getString(StringRes.rootFolder) : selectedFolder.getTitle());
        }

    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.folderName) {
            if (context instanceof AppCompatActivity) {
                AppCompatActivity act = (AppCompatActivity) context;
                Fragment f = app.dialog2.BookmarkPagerFragment.findInstance(act);
                // findInstance may return null or a different fragment; the instanceof check
                // covers both.
                if (f instanceof app.dialog2.BookmarkPagerFragment) {
                    app.dialog2.BookmarkPagerFragment dialog = (app.dialog2.BookmarkPagerFragment) f;
                    dialog.setPage(1);
                }
            }

        } else if (id == ViewIds.homePageOption) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (id == ViewIds.cancelButton) {
            dismissSelf();
        } else if (id == ViewIds.saveButton) {
            String title = titleEdit.getText().toString();
            // An empty title or URL shows a toast and keeps the form open. Whitespace-only text
            // passes this check.
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(context, StringRes.titleEmpty);
                return;
            }
            String url = urlEdit.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.show(context, StringRes.urlEmpty);
                return;
            }
            // The values are read here and passed in, so saveBookmark does not touch the
            // EditTexts.
            TaskRunner.execute(()->saveBookmark(title, url));
            dismissSelf();
        }

    }

    private void saveBookmark(String title, String url) {

        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setUpdateTime(System.currentTimeMillis());
        bookmark.setCreateTime(System.currentTimeMillis());

        // A child sits one level below its folder, so folder level 2 gives level 3. With no
        // folder, the parent and level keep BookmarkItem's defaults.
        if(selectedFolder != null) {
            int level = selectedFolder.getFolderLevel();
            bookmark.setParentId(selectedFolder.getId());
            bookmark.setFolderLevel(level + 1);
        }
        int count;
        if (selectedFolder != null) {
            count = BookmarkDatabase.getInstance().insertBookmark(bookmark);
            // Folder levels are updated only when saving into a folder.
            BookmarkDatabase.getInstance().updateFolderLevels(bookmark);
        } else {
            count = BookmarkDatabase.getInstance().insertBookmark(bookmark);
        }
        ToastUtil.show(context, count);

        // checkBox is read when saveBookmark runs, not when Save was tapped.
        if(checkBox.isChecked()) {
            HomePageItem item = new HomePageItem();
            item.setTitle(title);
            item.setUrl(url);

            boolean inserted = BrowserDatabase.getInstance().insertHomePage(item);
            int message = inserted ? StringRes.homePageAdded : StringRes.homePageAddFailed;
            // When the insert succeeds inside MainActivity, the tab manager reloads its items so
            // the new home entry appears.
            if (inserted && context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.getTabManagerView().getTabManager().loadItemsAsync();
            }
            ToastUtil.show(context, message);

        }
    }

    /**
     * Closes the whole pager dialog, not just this page. Nothing happens if the host is not an
     * AppCompatActivity or the pager is not found.
     */
    private void dismissSelf() {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) context;
            Fragment f = app.dialog2.BookmarkPagerFragment.findInstance(act);
            if (f instanceof app.dialog2.BookmarkPagerFragment) {
                app.dialog2.BookmarkPagerFragment dialog = (app.dialog2.BookmarkPagerFragment) f;
                dialog.dismiss();
            }
        }
    }

}
