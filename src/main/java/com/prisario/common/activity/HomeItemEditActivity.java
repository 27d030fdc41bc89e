/*
 * Shows the stored home items in a vertical list where each row can be edited, deleted or
 * reordered, and writes every change back through HomeItemManager. Items are read on a background
 * thread and handed to the adapter on the main thread. Edits go through a dialog that checks title
 * and address before changing the item in place. Deleting removes the item from the adapter's list
 * at once while the store deletion runs in the background. Each change sets RESULT_OK for the
 * launching activity, and removing the last item closes the screen.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.common.activity.base.WebBaseActivity;

import common.TextHelper;
import common.ThreadUtils;

import data.HomeItemManager;

import dialog.DialogHelper;

import icon.IconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.HomeItem;

import net.fast.web.browser.R;

import palette.ColorPalette;

import theme.ThemeManager;

import ui.DialogUtils;
import ui.ItemTouchAdapter;
import ui.ResUtil;
import ui.SimpleTouchCallback;

import util.EditTextHelper;
import util.KeyboardUtil;
import util.ThreadHelper;
import app.util.ToastUtil;

import window.WindowHelper;

public class HomeItemEditActivity extends WebBaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Shared with the view holders: only the drag handle's touch listener in HomeItemViewHolder
     * hands a holder to this helper.
     */
    private ItemTouchHelper itemTouchHelper;
    private HomeItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_item_edit;
    }

    /**
     * Called from the background thread in loadItems, so the adapter update is posted to the main
     * thread; the adapter keeps the given list object itself, not a copy.
     */
    private void updateItems(final List<HomeItem> items) {
        ThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the adapter has not been created yet.
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        });

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        WindowHelper.setTransparentStatusBar(true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new HomeItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // Dragging through the callback is switched off here, which leaves the row's drag handle
        // in HomeItemViewHolder.onTouch as the only point that passes a holder to itemTouchHelper.
        SimpleTouchCallback callback = new SimpleTouchCallback(null, false);
        callback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Runs after the adapter is set, so the posted updateItems finds a non-null adapter.
        loadItems();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbar(toolbar);
    }

    /**
     * Reads the items off the main thread; updateItems then moves the result back to the main
     * thread.
     */
    public void loadItems() {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                updateItems(HomeItemManager.getInstance().getItems());
            }
        });
    }

    /**
     * Builds a dialog prefilled with the item's title and address, shows the keyboard on the title
     * field and hides it again whenever the dialog is dismissed.
     */
    @SuppressLint("InflateParams")
    public void showEditDialog(final HomeItemViewHolder holder, final HomeItem item) {
        DialogHelper.Builder builder = DialogUtils.create(this);
        builder.title = getString(R.string.edit);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.customView = getLayoutInflater().inflate(R.layout.dialog_update_item_title_url, null);
        final AppCompatEditText title = builder.customView.findViewById(R.id.edit_title);
        final AppCompatEditText address = builder.customView.findViewById(R.id.edit_address);

        EditTextHelper.applyStyle(title, ResUtil.getEditInset(getResources()));
        EditTextHelper.applyStyle(address, ResUtil.getEditInset(getResources()));

        title.setText(item.getTitle());
        // Puts the cursor after the last character, e.g. for the title "News" the selection index
        // is 4.
        title.setSelection(item.getTitle().length());
        KeyboardUtil.show(title, this);

        address.setText(item.getUrl());

        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hide(title, HomeItemEditActivity.this);
            }
        };

        // An empty title or address shows a toast and returns before dismiss(), so the dialog
        // stays open for correction.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String titleStr = TextHelper.getText(title);
                if (TextUtils.isEmpty(titleStr)) {
                    ToastUtil.show(HomeItemEditActivity.this, R.string.title_invalid);
                    return;
                }
                String addressStr = TextHelper.getText(address);
                if (TextUtils.isEmpty(addressStr)) {
                    ToastUtil.show(HomeItemEditActivity.this, R.string.address_invalid);
                    return;
                }
                dialog.dismiss();
                // The item is changed in place; it is the same object the adapter holds, so
                // notifyItemChanged at the holder's current position rebinds the row with the new
                // values.
                item.setTitle(titleStr);
                item.setUrl(addressStr);
                HomeItemManager.getInstance().updateItem(item);
                adapter.notifyItemChanged(holder.getAdapterPosition());
                setResult(RESULT_OK);
            }
        };

        ThemeManager.getInstance().applyTheme(builder.customView);
        DialogHelper.show(this, builder);
    }

    /**
     * Holds the list shown on screen; because setItems keeps the passed list itself, the swaps in
     * onItemMove and the removals in the delete dialog change that same list object.
     */
    private class HomeItemAdapter extends RecyclerView.Adapter<HomeItemViewHolder> implements ItemTouchAdapter {

        private final LayoutInflater inflater;
        private List<HomeItem> items;

        HomeItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        public List<HomeItem> getItems() {
            return items;
        }

        public void setItems(List<HomeItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public HomeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.home_item_edit_layout, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new HomeItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HomeItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Returns true without changing anything when the list is null or either position falls
         * outside 0..size-1.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (items == null
                    || fromPosition >= getItemCount()
                    || toPosition >= getItemCount()
                    || fromPosition <= -1
                    || toPosition <= -1) {
                return true;
            }
            // Swaps the two rows, then renumbers every item's order to its index and saves the
            // whole list: moving row 2 to row 1 in [A, B, C] gives [A, C, B] with orders 0, 1, 2.
            Collections.swap(items, fromPosition, toPosition);
            for (int i = 0; i < items.size(); i++) {
                HomeItem homeItem = items.get(i);
                homeItem.setOrder(i);
            }
            HomeItemManager.getInstance().saveItems(items);
            setResult(RESULT_OK);
            return true;
        }
    }

    /**
     * One row with a drag handle, edit and delete buttons; it also listens for the icon load
     * result to switch between the loaded icon and a one-letter placeholder.
     */
    private class HomeItemViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener, RequestListener<Drawable> {
        private final ImageView iconView;
        private final TextView titleSimplifyView;
        private final TextView titleView;
        private final TextView desView;

        private HomeItem item;

        @SuppressLint("ClickableViewAccessibility")
        HomeItemViewHolder(View itemView) {
            super(itemView);
            // The drag, edit and delete views are kept only as locals; the holder registers itself
            // as their listener and tells the buttons apart by view id in onClick.
            AppCompatImageView dragView = itemView.findViewById(R.id.item_drag);
            iconView = itemView.findViewById(R.id.item_icon);
            titleSimplifyView = itemView.findViewById(R.id.item_title_simplify);
            titleView = itemView.findViewById(R.id.item_title);
            desView = itemView.findViewById(R.id.item_des);
            AppCompatImageView editView = itemView.findViewById(R.id.item_edit);
            AppCompatImageView deleteView = itemView.findViewById(R.id.item_delete);

            dragView.setOnTouchListener(this);
            editView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        /**
         * Stores the item for the click and load callbacks, and passes itself as the load listener
         * so onLoadFailed or onResourceReady sets the placeholder state.
         */
        public void bind(HomeItem item) {
            this.item = item;
            String iconUrl = IconHelper.buildIconUrl(item.getKey(), this.item.getUrl());
            IconHelper.load(iconView, iconUrl, this);

            titleView.setText(this.item.getTitle());
            desView.setText(this.item.getUrl());
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag is handed off only on ACTION_DOWN and only while the RecyclerView is not
            // computing layout; the down event is then consumed by returning true.
            if (!recyclerView.isComputingLayout()) {
                if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator().p()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.B(this);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.item_edit) {
                showEditDialog(this, item);
            } else if (id == R.id.item_delete) {
                // Asks for confirmation, naming the item's title in the message.
                DialogHelper.Builder builder = DialogUtils.create(HomeItemEditActivity.this);
                builder.title = getString(R.string.delete);
                builder.message = String.format(getString(R.string.delete_home_item), item.getTitle());
                builder.negativeText = getString(R.string.cancel);
                builder.positiveText = getString(R.string.confirm);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The store deletion runs in the background, while the list removal and
                        // refresh happen at once on the main thread.
                        ThreadUtils.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                HomeItemManager.getInstance().deleteItem(item);
                            }
                        });
                        // remove(item) drops the first element equal to the item; when the list
                        // becomes empty the activity finishes.
                        adapter.getItems().remove(item);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        if (adapter.getItems().size() == 0) {
                            finish();
                        }
                    }
                };
                DialogHelper.show(HomeItemEditActivity.this, builder);

            }
        }

        /**
         * Shows the title's first character and picks a background colour from the palette by the
         * combined length of title and key modulo the palette size: title "News" and key "abc"
         * give length 7, which is index 2 for a palette of five colours.
         */
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            titleSimplifyView.setText(item != null ? item.getTitle().substring(0, 1) : "");
            int index = (item.getTitle() + item.getKey()).length() % ColorPalette.COLORS.length;
            iconView.setBackgroundColor(ColorPalette.COLORS[index]);
            // Returning false lets Glide go on with its normal failure handling.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // A loaded icon clears the placeholder letter and background.
            titleSimplifyView.setText("");
            iconView.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }
    }
}
