/*
 * Lists the home page shortcuts for editing: each row can be renamed, given a new URL, deleted or
 * dragged to a new place. Items are loaded from BrowserDatabase in a TaskRunner task and handed to
 * the adapter through DelayedExecutor. Edits, deletes and moves write to the database and call
 * setResult(RESULT_OK) so the caller can tell the list changed. The adapter acts as the
 * MoveChecker that reorders the list during a drag. Each row's holder starts drags from its handle
 * and loads the site icon, falling back to a coloured letter.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.list.HomeCardAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.browser.BrowserUtils2;
import app.browser.DragSortCallback;
import app.browser.MoveChecker;
import app.browser.TintDrawables;
import common.AppSettings;
import app.data.BrowserDatabase;
import homepage.HomePageItem;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import thumbnail.SiteIcons;

import app.util.DelayedExecutor;
import app.util.KeyboardUtils;
import app.util.ToastUtil;
import util.ViewUtils;

import dialog.DialogHelper;

import app.text.ClipboardHelper;
import task.TaskRunner;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class HomeItemEditActivity extends WebBaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Built once in initView; every holder and dialog reaches the same list through it.
     */
    private ItemAdapter adapter;
    /**
     * Shared with the holders so a touch on a row's drag handle can start a drag on that row.
     */
    private ItemTouchHelper touchHelper;

    private void showKeyboard(final AppCompatEditText editText) {
        KeyboardUtils.show(editText, this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityHomeItemEdit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setFlag(true);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Swiping is off, so rows can only be dragged; deletes go through the confirm dialog
        // instead.
        DragSortCallback callback = new DragSortCallback(null, false);
        callback.setSwipeEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        loadItems();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Reads the list inside a TaskRunner task; refreshAdapter then applies it.
     */
    public void loadItems() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                refreshAdapter(BrowserDatabase.getInstance().getHomePages());
            }
        });
    }

    /**
     * Hands the list to DelayedExecutor so the adapter is not changed directly inside the loader
     * task. The null check skips the update when no adapter is set.
     */
    private void refreshAdapter(final List items) {
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        });
    }

    /**
     * Opens a dialog prefilled with the item's title and URL. Confirming validates both fields,
     * writes the changed item and refreshes only that row.
     */
    public void showEditDialog(final ItemViewHolder itemViewHolder, final HomePageItem homePageItem) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(StringRes.edit_home_item);
        builder.positiveText = getString(StringRes.confirm);
        builder.negativeText = getString(StringRes.cancel);
        builder.contentView = getLayoutInflater().inflate(LayoutIds.dialogHomeItemEdit, null);
        final AppCompatEditText titleEditText = builder.contentView.findViewById(ViewIds.home_item_title_edit);
        final AppCompatEditText urlEditText = builder.contentView.findViewById(ViewIds.home_item_url_edit);
        ViewUtils.setCursorColor(titleEditText, TintDrawables.createFocusedDrawable(getResources()));
        ViewUtils.setCursorColor(urlEditText, TintDrawables.createFocusedDrawable(getResources()));
        titleEditText.setText(homePageItem.getTitle());
        // Puts the cursor after the last title character so typing extends the title.
        titleEditText.setSelection(homePageItem.getTitle().length());
        // The keyboard is requested 250 ms after the dialog is built; the dismiss listener hides
        // it again.
        DelayedExecutor.getInstance().postDelayed(() -> showKeyboard(titleEditText), 250L);
        urlEditText.setText(homePageItem.getUrl());
        builder.dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hide(titleEditText, HomeItemEditActivity.this);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tempTitle = ClipboardHelper.getText(titleEditText);
                // An empty title or URL shows a toast and returns before dismiss, leaving the
                // typed values in the dialog.
                if (TextUtils.isEmpty(tempTitle)) {
                    ToastUtil.show(HomeItemEditActivity.this, StringRes.input_title_empty);
                    return;
                }
                String tempUrl = ClipboardHelper.getText(urlEditText);
                if (TextUtils.isEmpty(tempUrl)) {
                    ToastUtil.show(HomeItemEditActivity.this, StringRes.input_url_empty);
                    return;
                }
                // The shared item object is updated before the database write; the row is redrawn
                // only when the write reports an updated row.
                homePageItem.setTitle(tempTitle);
                homePageItem.setUrl(tempUrl);
                // updateHomePage returns a count, and anything greater than zero is taken as
                // success.
                if (BrowserDatabase.getInstance().updateHomePage(homePageItem) > 0) {
                    dialog.dismiss();
                    // The holder's current adapter position is used, so the right row is redrawn
                    // even if drags have moved it.
                    adapter.notifyItemChanged(itemViewHolder.getAdapterPosition());
                    setResult(RESULT_OK);
                } else {
                    ToastUtil.show(HomeItemEditActivity.this, StringRes.edit_failed);
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.show(this, builder);
    }

    /**
     * Holds the raw list of HomePageItem and implements MoveChecker so drag moves reorder the list
     * and persist it.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements MoveChecker {

        private final LayoutInflater inflater;
        private List items;

        ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList();
        }

        @Override
        public int getItemCount() {
            // A null list passed to setItems counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(LayoutIds.itemHomeItemEdit, viewGroup, false);
            ThemeManager.getInstance().applyTheme(view);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
            itemViewHolder.bind((HomePageItem) items.get(i));
        }

        public void setItems(final List items) {
            // Keeps the given list reference, so removals made through getItems change what the
            // adapter shows.
            this.items = items;
            notifyDataSetChanged();
        }

        public List getItems() {
            return items;
        }

        /**
         * Swaps the two positions, renumbers sort to match list order and saves the whole list.
         * Example: A, B, C with a move from 0 to 1 becomes B, A, C with sort values 0, 1, 2.
         * Out-of-range or negative positions change nothing, yet true is still returned.
         */
        @Override
        public boolean canMove(int oldPosition, int newPosition) {
            if (items != null && oldPosition < getItemCount() && newPosition < getItemCount()
                    && oldPosition > -1 && newPosition > -1) {
                Collections.swap(items, oldPosition, newPosition);
                // Renumbering every item keeps the sort values running from 0 to size minus 1
                // after each swap.
                for (int i = 0; i < items.size(); i++) {
                    ((HomePageItem) items.get(i)).setSort(i);
                }
                BrowserDatabase.getInstance().updateHomePageSort(items);
                setResult(RESULT_OK);
            }
            return true;
        }
    }

    /**
     * Binds one row and keeps the bound item for the click and icon callbacks. It also serves as
     * the Glide listener for that row's icon.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener, RequestListener<Drawable> {

        private final ImageView iconView;
        private final TextView letterView, titleView, subtitleView;
        private HomePageItem item;

        ItemViewHolder(View view) {
            super(view);
            // The drag handle and the edit and delete buttons are only wired to listeners, so they
            // are not kept as fields.
            AppCompatImageView dragHandle = view.findViewById(ViewIds.home_item_drag);
            iconView = view.findViewById(ViewIds.home_item_icon);
            letterView = view.findViewById(ViewIds.home_item_letter);
            titleView = view.findViewById(ViewIds.home_item_title);
            subtitleView = view.findViewById(ViewIds.home_item_url);
            AppCompatImageView editButton = view.findViewById(ViewIds.home_item_edit);
            AppCompatImageView deleteButton = view.findViewById(ViewIds.home_item_delete);
            dragHandle.setOnTouchListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.home_item_edit) {
                // Passes this holder so the dialog can look up its current position when it saves.
                showEditDialog(this, item);
            } else if (id == ViewIds.home_item_delete) {
                DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(HomeItemEditActivity.this);
                builder.title = getString(StringRes.delete);
                builder.message = String.format(getString(StringRes.delete_home_item_message), item.getTitle());
                builder.positiveText = getString(StringRes.confirm);
                builder.negativeText = getString(StringRes.cancel);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The database delete runs in a TaskRunner task while the row is removed
                        // from the list at once.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteHomePage(item);
                            }
                        });
                        adapter.getItems().remove(item);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        // Removing the last item closes the screen, since there is nothing left to
                        // edit.
                        if (adapter.getItems().size() == 0) {
                            finish();
                        }
                    }
                };
                DialogHelper.show(HomeItemEditActivity.this, builder);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Drags are refused while the list is laying out or animating, so the helper is not
            // started mid-update.
            if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator().isRunning()) {
                return false;
            }
            // Only the initial press starts a drag; later events are not consumed here.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
            // When the icon fails, the row shows the first character of the title on a colour
            // picked from HomeCardAdapter.COLORS by the length of the title plus the image URL.
            // Example: a 4-character title and a 20-character image URL give 24, which is index 0
            // with 8 colours. Returning false lets Glide carry on with its target's failure
            // handling.
            letterView.setText(item != null ? item.getTitle().substring(0, 1) : "");
            iconView.setBackgroundColor(HomeCardAdapter.COLORS[(item.getTitle() + item.getImageUrl()).length() % HomeCardAdapter.COLORS.length]);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // A loaded icon clears the letter and sets the background colour to 0, which is fully
            // transparent. Returning false lets Glide set the image on the target.
            letterView.setText("");
            iconView.setBackgroundColor(0);
            return false;
        }

        public void bind(HomePageItem homePageItem) {
            // item is set before the load starts because the Glide callbacks read it.
            item = homePageItem;
            // resolveIconUrl receives both the stored image URL and the page URL.
            String iconUrl = SiteIcons.resolveIconUrl(homePageItem.getImageUrl(), item.getUrl());
            SiteIcons.loadIconWithTransform(iconView, iconUrl, this);
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getUrl());
        }
    }
}
