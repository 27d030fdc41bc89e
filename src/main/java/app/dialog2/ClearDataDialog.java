/*
 * Lets the user choose which of seven kinds of data to clear on exit, one checkbox row per
 * preference key. onCreateView inflates and themes the layout, binds each row and button to
 * onClick, and loads the stored flags into the boxes. Tapping a row only toggles its box. Confirm
 * writes all seven keys and then dismisses, while cancel dismisses without writing. On dismissal
 * the optional callback receives hasChanges before the framework handling, and shouldClearOnExit
 * lets other code check the same keys without the dialog.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.browser.AppPreferences;
import app.browser.BrowserUtils2;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;

public class ClearDataDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Not assigned in the shown code; onDismiss sets hasChanges only when this is false.
     */
    private boolean isClosing;
    private boolean hasChanges;
    /**
     * Optional; onDismiss checks it for null before use.
     */
    private DismissCallback dismissCallback;
    private AppCompatCheckBox openTabsCheckBox;
    private AppCompatCheckBox userHistoryCheckBox;
    private AppCompatCheckBox searchHistoryCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private AppCompatCheckBox cacheCheckBox;
    private AppCompatCheckBox locationCheckBox;
    private AppCompatCheckBox downloadsCheckBox;

    public interface DismissCallback {
        void onDismissed(boolean hasChanges);
    }

    public static ClearDataDialog newInstance() {
        return new ClearDataDialog();
    }

    /**
     * True when any of the seven clear-on-exit keys is set.
     */
    public static boolean shouldClearOnExit() {
        // The || chain stops at the first key found true; an absent key counts as false.
        return AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false) || AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false);
    }

    /**
     * Reached only from the confirm button, and only after onCreateView has bound the boxes, since
     * each read would throw on an unbound field.
     */
    private void saveSettings() {
        AppPreferences.getInstance().putBoolean("clear_open_tabs_on_exit", this.openTabsCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", this.userHistoryCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_search_history_on_exit", this.searchHistoryCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cookies_on_exit", this.cookiesCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cache_on_exit", this.cacheCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_location_access_on_exit", this.locationCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_downloads_on_exit", this.downloadsCheckBox.isChecked());
    }

    /**
     * Public, but it needs the boxes from onCreateView; calling it earlier throws
     * NullPointerException.
     */
    public void loadSettings() {
        this.openTabsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false));
        this.userHistoryCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
        this.searchHistoryCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false));
        this.cookiesCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
        this.cacheCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));
        this.locationCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false));
        this.downloadsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false));
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        AppCompatCheckBox target;
        // Rows only toggle their checkbox; the buttons close the dialog
        if (id == ViewIds.openTabsItem) {
            target = this.openTabsCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.userHistoryItem) {
            target = this.userHistoryCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.searchHistoryItem) {
            target = this.searchHistoryCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.cookiesItem) {
            target = this.cookiesCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.cacheItem) {
            target = this.cacheCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.locationAccessItem) {
            target = this.locationCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id == ViewIds.downloadsItem) {
            target = this.downloadsCheckBox;
            target.setChecked(!target.isChecked());
            return;
        } else if (id != ViewIds.cancelButton) {
            if (id == ViewIds.confirmButton) {
                saveSettings();
            } else {
                return;
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates from the host activity with no parent, ignoring the supplied inflater and
        // container. The theme is applied before the views are looked up.
        View inflate = LayoutInflater.from(this.activity).inflate(LayoutIds.dialogClearData, null);
        ThemeManager.getInstance().applyTheme(inflate);
        this.openTabsCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.openTabsCheckBox);
        this.userHistoryCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.userHistoryCheckBox);
        this.searchHistoryCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.searchHistoryCheckBox);
        this.cookiesCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.cookiesCheckBox);
        this.cacheCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.cacheCheckBox);
        this.locationCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.locationAccessCheckBox);
        this.downloadsCheckBox = (AppCompatCheckBox) inflate.findViewById(ViewIds.downloadsCheckBox);
        inflate.findViewById(ViewIds.openTabsItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.userHistoryItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.searchHistoryItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.cookiesItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.cacheItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.locationAccessItem).setOnClickListener(this);
        inflate.findViewById(ViewIds.downloadsItem).setOnClickListener(this);
        TextView textView = (TextView) inflate.findViewById(ViewIds.cancelButton);
        textView.setOnClickListener(this);
        BrowserUtils2.styleNegativeButton(textView);
        TextView applyTextView = (TextView) inflate.findViewById(ViewIds.confirmButton);
        applyTextView.setOnClickListener(this);
        BrowserUtils2.stylePositiveButton(applyTextView);
        // Called last, so every new view shows the stored values. For example, boxes changed and
        // then cancelled come back as they were saved when the dialog is next opened.
        loadSettings();
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal while isClosing is false marks hasChanges, whether or not confirm ran.
        if (!this.isClosing) {
            this.hasChanges = true;
        }
        if (this.dismissCallback != null) {
            // The callback runs before super.onDismiss, so it sees the fragment before the
            // framework finishes the dismissal.
            this.dismissCallback.onDismissed(this.hasChanges);
        }
        super.onDismiss(dialogInterface);
    }
}
