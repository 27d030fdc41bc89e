/*
 * Shows a bottom dialog with a horizontal strip of skin images, where tapping one applies it to
 * ThemeManager at once as a live preview. show() records the current skin path and style index,
 * then fills the list: loadItems builds the path list, and a posted callback swaps it into the
 * list the adapter shares and scrolls to the active skin. ItemHolder.onClick writes the tapped
 * path and a style index, then redraws. On dismiss the recorded values are restored unless Save
 * set confirmed, so Cancel, the pick button and any other dismissal undo the preview.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.data.BrowserDatabase;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import executor.BackgroundExecutor;
import app.util.DelayedExecutor;
import app.util.DensityUtils;
import app.utils.StatusBarTinter;
import app.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own buttons and to its dialog's dismissal; one instance can be shown many times,
 * because confirmed is reset after every dismissal.
 */
public class ImagePickerDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private OnSelectListener selectListener;
    private OnDismissCallback dismissCallback;

    private final AlertDialog dialog;
    private final Window window;
    private View backgroundView;
    private final Context context;
    /**
     * Style index captured by show(), together with originalValue, and written back by onDismiss
     * when the change was not saved.
     */
    private int originalIndex;
    /**
     * Adapter position whose path matched the current skin during bind; a click on that position
     * is ignored.
     */
    private int selectedIndex;
    private View contentView;
    private String originalValue;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Set only by the Save button; onDismiss reads it to decide whether to roll back, then clears
     * it.
     */
    private boolean confirmed;
    /**
     * The same list instance the adapter holds, so loadItems refills it in place instead of
     * replacing it.
     */
    private List items;

    /**
     * Window setup needs dialog.getWindow(), so it runs after create(); backgroundView is assigned
     * by createView() inside setView's argument, before it is used below.
     */
    public ImagePickerDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme);
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        if (window != null) {
            // The window background is transparent, so the panel's own drawable, set below, gives
            // the visible shape under a light dim.
            window.setDimAmount(0.18f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(StyleIds.dialogAnimation);
            int background = ThemeManager.getInstance().getBackgroundColor();
            boolean dark = ThemeManager.getInstance().isNightMode();
            StatusBarUtils.makeTransparent(window);
            StatusBarUtils.setStatusBarColor(window, background, !dark);
            StatusBarTinter.tint(contentView, background);
            backgroundView.setBackgroundResource(dark ? DrawableIds.panelBackgroundNight : DrawableIds.panelBackgroundDay);
        }
    }

    private View createView() {
        contentView = LayoutInflater.from(context).inflate(LayoutIds.dialogImagePicker, null);
        backgroundView = contentView.findViewById(ViewIds.contentPanel);
        initViews(contentView);
        applyTheme();
        return contentView;
    }

    private void initViews(View view) {
        // Taps on backgroundView (id contentPanel) return early in onClick, so touches inside the
        // panel are swallowed, while a tap on contentView with any other id reaches dismiss().
        contentView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        recyclerView = view.findViewById(ViewIds.skinList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter(context);
        // Starts empty, so getItemCount is 0 until the posted callback in loadItems fills it.
        items = new ArrayList();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        view.findViewById(ViewIds.pickButton).setOnClickListener(this);
        TextView cancelBtn = view.findViewById(ViewIds.cancelButton);
        cancelBtn.setOnClickListener(this);
        BrowserUtils2.applyDefaultTextStyle(cancelBtn);
        TextView saveBtn = view.findViewById(ViewIds.saveButton);
        saveBtn.setOnClickListener(this);
        BrowserUtils2.applyInverseTextStyle(saveBtn);
    }

    /**
     * The loop keeps the last index whose path equals the current skin, or 0 if none matches; for
     * items [a, b, c] with skin c it scrolls to 2.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (ThemeManager.getInstance().getSkinPath().equals(items.get(i))) {
                position = i;
            }
        }
        recyclerView.scrollToPosition(position);
    }

    /**
     * Order matters: image entries, then thumbnail entries, then custom skins from the database,
     * then category entries. ItemHolder.onClick uses the first two counts to map a position to a
     * style index; with 3 image names and 4 thumbnail names, positions 3 to 6 are the thumbnails.
     */
    private void loadItems() {
        List items = new ArrayList();
        for (String prefix : ThemeManager.getInstance().getStyle().imageNames) {
            items.add(ThemeManager.getInstance().getStyle().assetBaseUrl + prefix);
        }
        for (String extra : ThemeManager.getInstance().getStyle().thumbnailNames) {
            items.add(ThemeManager.getInstance().getStyle().assetBaseUrl + extra);
        }
        items.addAll(BrowserDatabase.getInstance().getCustomSkins());
        for (String prefix : ThemeManager.getInstance().getStyle().categoryNames) {
            items.add(ThemeManager.getInstance().getStyle().assetBaseUrl + prefix);
        }
        // The list is built on the background thread. The shared list is refilled and the adapter
        // notified only when the posted callback runs.
        DelayedExecutor.getInstance().post(() -> {
            // Clearing and refilling keeps the adapter's reference to this list valid.
            this.items.clear();
            this.items.addAll(items);
            refreshList();
        });
    }

    /**
     * Runs loadItems on BackgroundExecutor; its result reaches the list only through the
     * DelayedExecutor post inside it.
     */
    private void loadItemsAsync() {
        BackgroundExecutor.getInstance().execute(() -> loadItems());
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(contentView);
    }

    /**
     * The window fills the screen (-1 is MATCH_PARENT) and sits at the bottom. In landscape the
     * panel gets a 242dp height and the landscape width dimension; in portrait it spans the width
     * and keeps its layout height.
     */
    public void adjustLayout(Configuration configuration) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = -1;
            layoutParams.width = -1;
            window.setAttributes(layoutParams);
            ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundParams.height = DensityUtils.dpToPx(context, 242.0f);
                backgroundParams.width = context.getResources().getDimensionPixelOffset(DimenIds.landscapeDialogWidth);
            } else {
                backgroundParams.width = -1;
            }
            backgroundView.setLayoutParams(backgroundParams);
        }
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Pick notifies selectListener and then dismisses without confirming; Save sets confirmed
     * before dismiss so onDismiss keeps the preview; Cancel and any other id just dismiss.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.contentPanel) {
            return;
        }
        if (id == ViewIds.pickButton) {
            if (selectListener != null)
                selectListener.onSelect();
        } else if (id != ViewIds.cancelButton && id == ViewIds.saveButton) {
            confirmed = true;
        }
        this.dialog.dismiss();
    }

    /**
     * The external callback runs before the rollback, so it sees the previewed skin, not the
     * restored one. Restoring happens only if the path changed, and resetting confirmed readies
     * the dialog for the next show().
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dismissCallback != null)
            dismissCallback.onDismiss(dialogInterface);
        if (!confirmed && !ThemeManager.getInstance().getSkinPath().equals(originalValue)) {
            ThemeManager.getInstance().setSkinPath(originalValue);
            ThemeManager.getInstance().setStyleIndex(originalIndex);
        }
        confirmed = false;
    }

    /**
     * The snapshot is taken before loading and showing, so it holds the skin in force before any
     * tap in the strip; window attributes are applied after dialog.show().
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            originalValue = ThemeManager.getInstance().getSkinPath();
            originalIndex = ThemeManager.getInstance().getStyleIndex();
            loadItemsAsync();
            dialog.show();
            adjustLayout(context.getResources().getConfiguration());
        }
    }

    public interface OnDismissCallback {
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface OnSelectListener {
        void onSelect();
    }

    /**
     * Binds each path string to an ItemHolder and holds the dialog's list by reference.
     */
    private class ItemAdapter extends RecyclerView.Adapter {
        private final Context context;
        private List items;

        ItemAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemHolder) holder).bind((String) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(context).inflate(LayoutIds.itemImagePicker, parent, false));
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView image;
        private final View checkMark;
        private final TextView labelView;
        /**
         * Path from the last bind, used by onClick; it stays empty until the holder is first
         * bound.
         */
        private String currentValue = "";

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(ViewIds.itemImage);
            checkMark = view.findViewById(ViewIds.itemCheckMark);
            labelView = view.findViewById(ViewIds.itemLabel);
            view.setOnClickListener(this);
        }

        /**
         * For device types 1, 3 or 4, position 0 shows a text label from
         * BrowserUtils2.getUnsetValue over a label background; every other case hides the label
         * and clears the background, which recycled holders need.
         */
        void bind(String value) {
            currentValue = value;
            int deviceType = DeviceUtils.getDeviceType();
            if ((deviceType == 1 || deviceType == 3 || deviceType == 4) && getAdapterPosition() == 0) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(BrowserUtils2.getUnsetValue(getAdapterPosition()));
                image.setBackgroundResource(DrawableIds.itemLabelBackground);
            } else {
                labelView.setVisibility(View.GONE);
                image.setBackground(null);
            }
            // Glide loads only into a BaseActivity that is not destroyed, and asks for a quarter
            // of the style's size, so 1080x1920 becomes 270x480.
            if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()) {
                Glide.with((BaseActivity) context).load(value).override(ThemeManager.getInstance().getStyle().width / 4, ThemeManager.getInstance().getStyle().height / 4).placeholder(DrawableIds.imagePlaceholder).error(DrawableIds.imagePlaceholder).priority(Priority.HIGH).centerCrop().dontAnimate().into(image);
            }
            // Binding sets selectedIndex as a side effect when the path equals the current skin,
            // and shows the check mark only then.
            boolean matches = value.equals(ThemeManager.getInstance().getSkinPath());
            if (matches)
                selectedIndex = getAdapterPosition();
            checkMark.setVisibility(!matches ? View.GONE : View.VISIBLE);
        }

        /**
         * Positions inside the thumbnail block get position minus the image count as style index;
         * all others get 999. With 3 image names and 4 thumbnails, position 5 gives 2 and position
         * 8 gives 999. Redrawing all rows lets bind move the check mark and selectedIndex, and
         * applyTheme restyles the dialog for the preview.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (selectedIndex == position) {
                return;
            }
            ThemeManager.getInstance().setSkinPath(currentValue);
            if (position < ThemeManager.getInstance().getStyle().imageNames.length || position >= ThemeManager.getInstance().getStyle().imageNames.length + ThemeManager.getInstance().getStyle().thumbnailNames.length) {
                ThemeManager.getInstance().setStyleIndex(999);
            } else {
                ThemeManager.getInstance().setStyleIndex(position - ThemeManager.getInstance().getStyle().imageNames.length);
            }
            adapter.notifyDataSetChanged();
            applyTheme();
        }
    }
}
