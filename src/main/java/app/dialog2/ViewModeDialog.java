/*
 * Bottom dialog with three option rows, each pairing a check box and an icon, that share one
 * selected mode in tabMode. The starting mode comes from the key_tab_view_as preference; a tap on
 * a row or on its check box changes tabMode and redraws all three rows together. Save writes
 * tabMode to the preference, dismisses and then calls the confirm listener; the other buttons
 * dismiss without writing. Window styling and layout are applied in the constructor and again
 * through applyTheme, adjustLayout and show.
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
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import app.browser.BrowserUtils2;
import app.browser.tabs.DeckTabFragment;
import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.browser.AppPreferences;
import app.settings.ThemeManager;
import app.utils.StatusBarTinter;
import app.util.StatusBarUtils;

/**
 * Bottom panel for choosing the tab view mode (rows grid/list/detail set 0 list, 1 deck, 2 grid,
 * as DeckTabFragment draws them). The mode is saved only on Save.
 */
public class ViewModeDialog implements View.OnClickListener, DialogInterface.OnDismissListener,
        CompoundButton.OnCheckedChangeListener {

    private final AlertDialog dialog;
    private final Window window;
    private View backgroundView;
    private final Context context;
    /**
     * Pending mode, read from preferences only in initViews, so after Cancel the unsaved choice
     * stays here for the next show().
     */
    private int tabMode;
    private View contentView;
    private AppCompatCheckBox gridCheckBox;
    private AppCompatCheckBox listCheckBox;
    private AppCompatCheckBox detailCheckBox;
    private final OnConfirmListener confirmListener;
    private AppCompatImageView gridIcon;
    private AppCompatImageView listIcon;
    private AppCompatImageView detailIcon;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Styling and layout run here because the window exists only after create(); show() reapplies
     * the layout.
     */
    public ViewModeDialog(Context context, OnConfirmListener confirmListener) {
        this.context = context;
        this.confirmListener = confirmListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme);
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();

        applyWindowStyle(window, backgroundView);
        updateLayout(context.getResources().getConfiguration(), window, backgroundView);
    }

    private View createView() {
        contentView = LayoutInflater.from(context).inflate(LayoutIds.dialogViewMode, null);
        backgroundView = contentView.findViewById(ViewIds.contentPanel);
        initViews(contentView);
        applyTheme();
        return contentView;
    }

    private void initViews(View view) {
        contentView.setOnClickListener(this);
        TextView cancelBtn = view.findViewById(ViewIds.cancelButton);
        cancelBtn.setOnClickListener(this);
        BrowserUtils2.applyDefaultTextStyle(cancelBtn);
        TextView saveBtn = view.findViewById(ViewIds.saveButton);
        saveBtn.setOnClickListener(this);
        BrowserUtils2.applyInverseTextStyle(saveBtn);
        view.findViewById(ViewIds.gridOption).setOnClickListener(this);
        view.findViewById(ViewIds.listOption).setOnClickListener(this);
        view.findViewById(ViewIds.detailOption).setOnClickListener(this);
        gridCheckBox = view.findViewById(ViewIds.gridCheckBox);
        gridCheckBox.setOnCheckedChangeListener(this);
        listCheckBox = view.findViewById(ViewIds.listCheckBox);
        listCheckBox.setOnCheckedChangeListener(this);
        detailCheckBox = view.findViewById(ViewIds.detailCheckBox);
        detailCheckBox.setOnCheckedChangeListener(this);
        gridIcon = view.findViewById(ViewIds.gridIcon);
        listIcon = view.findViewById(ViewIds.listIcon);
        detailIcon = view.findViewById(ViewIds.detailIcon);
        // Read once, when the views are built; DeckTabFragment.DEFAULT_VIEW_MODE is used when no
        // value is stored.
        tabMode = AppPreferences.getInstance().getInt("key_tab_view_as", DeckTabFragment.DEFAULT_VIEW_MODE);
        updateSelection();
    }

    /**
     * Sets all three rows from the one value, so a switch never leaves two checked; for a value
     * outside 0 to 2 none is checked and every icon is normal.
     */
    private void updateSelection() {
        gridCheckBox.setChecked(tabMode == 0);
        gridIcon.setImageResource(tabMode == 0 ? DrawableIds.gridSelected : DrawableIds.gridNormal);
        listCheckBox.setChecked(tabMode == 1);
        listIcon.setImageResource(tabMode == 1 ? DrawableIds.listSelected : DrawableIds.listNormal);
        detailCheckBox.setChecked(tabMode == 2);
        detailIcon.setImageResource(tabMode == 2 ? DrawableIds.detailSelected : DrawableIds.detailNormal);
    }

    /**
     * A null configuration or view leaves the layout untouched; landscape uses the fixed
     * dimension, other orientations -1 (MATCH_PARENT).
     */
    private void updateWidth(Configuration configuration, View backgroundView) {
        if (configuration != null && backgroundView != null) {
            ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
            layoutParams.width = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? context.getResources().getDimensionPixelOffset(DimenIds.landscapeDialogWidth)
                    : -1;
            backgroundView.setLayoutParams(layoutParams);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void adjustLayout(Configuration configuration) {
        updateLayout(configuration, window, backgroundView);
    }

    public void applyTheme() {
        applyWindowStyle(window, backgroundView);
        ThemeManager.getInstance().applyTheme(contentView);
    }

    /**
     * Needs both the window and the panel; if either is null nothing is styled, the status bar
     * included.
     */
    private void applyWindowStyle(Window window, View backgroundView) {
        if (window != null && backgroundView != null) {
            window.setDimAmount(0.18f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(StyleIds.dialogAnimation);
            backgroundView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.panelBackgroundNight : DrawableIds.panelBackgroundDay);
            applyStatusBar(window);
        }
    }

    private void applyStatusBar(Window window) {
        if (window == null) {
            return;
        }
        StatusBarUtils.makeTransparent(window);
        StatusBarUtils.setStatusBarColor(window, ThemeManager.getInstance().getBackgroundColor(), !ThemeManager.getInstance().isNightMode());
        StatusBarTinter.tint(contentView, ThemeManager.getInstance().getBackgroundColor());
    }

    /**
     * A null window skips the window attributes, but the panel width is still updated.
     */
    public void updateLayout(Configuration configuration, Window window, View backgroundView) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = -1;
            layoutParams.width = -1;
            window.setAttributes(layoutParams);
        }
        updateWidth(configuration, backgroundView);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            updateLayout(context.getResources().getConfiguration(), window, backgroundView);
            dialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isPressed filters out the setChecked calls made by updateSelection, so only touches
        // change tabMode and the listener does not recurse. Touching an already checked box sets
        // the same mode again, and updateSelection checks it back.
        if (!compoundButton.isPressed()) {
            return;
        }
        int id = compoundButton.getId();
        if (id == ViewIds.gridCheckBox) {
            tabMode = 0;
        } else if (id == ViewIds.listCheckBox) {
            tabMode = 1;
        } else {
            // Any other id returns without redrawing.
            if (id != ViewIds.detailCheckBox) {
                return;
            }
            tabMode = 2;
        }
        updateSelection();
    }

    /**
     * Row taps only change the pending mode. Save writes the preference before dismissing and
     * calling onConfirm, so the new value is stored by the time the listener runs; Cancel and any
     * unmatched id dismiss without saving.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.contentPanel) {
            return;
        }
        if (id == ViewIds.closeButton) {
            dialog.dismiss();
            return;
        }
        if (id == ViewIds.gridOption) {
            tabMode = 0;
            updateSelection();
        } else if (id == ViewIds.listOption) {
            tabMode = 1;
            updateSelection();
        } else if (id == ViewIds.detailOption) {
            tabMode = 2;
            updateSelection();
        } else if (id != ViewIds.cancelButton && id == ViewIds.saveButton) {
            AppPreferences.getInstance().putInt("key_tab_view_as", tabMode);
            dialog.dismiss();
            confirmListener.onConfirm();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
