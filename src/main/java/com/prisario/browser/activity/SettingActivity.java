/*
 * Runs the browser's settings screen. initView binds every row and switch to this activity as
 * click and checked-change listener, then refreshSettings fills them from PrefsManager,
 * AppPreferences, NightModeManager and ClearDataDialog. Row taps go through onClick to pickers,
 * dialogs or child activities. Switch flips go through onCheckedChanged, which writes the
 * preference and then either sets preferenceChanged or posts an EventBus request. Results from
 * child activities and the system document picker come back through onActivityResult, keyed by
 * request code, and finish hands preferenceChanged back to the caller so it knows whether to
 * reload settings.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import app.resids.AnimIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;

import common.LockScreenHelper;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;
import task.TaskProgress;

import executor.BackgroundExecutor;

import nightmode.NightModeListener;
import nightmode.NightModeManager;

import storage.StorageManager;

import storageaccess.StorageSupport;

import common.AppSettings;

import app.dialog2.BackupDialog;
import app.dialog2.BrightnessDialog;
import app.dialog2.ChoiceDialog;
import app.dialog2.ClearDataDialog;
import app.dialog2.ListPopup;

import dialog.DialogHelper;

import util.AppConfig;
import util.AppContextHolder;
import util.FlagUtils;
import util.PackageUtils;
import app.util.ToastUtil;

import weblib.CookieHelper;

import config.BrowserConfig;
import browsers.BrowserList;

import model.BrowserItem;

import app.store.PrefsManager;

import app.settings.ThemeManager;

import app.browser.AppPreferences;
import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import helper.PermissionHelper;
import app.browser.TintDrawables;

import app.web.util.BackupUtils;

import org.greenrobot.eventbus.EventBus;

import webview.WebViewHelper;

import prefs.StorageSettings;

import event.BrowserEvent;
import app.event.FileOpenRequest;
import events.ScrollBarModeEvent;

import widget.WidgetDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements both listener interfaces so every settings row and most switches share one dispatcher
 * each, keyed by view id, instead of one anonymous listener per view.
 */
public class SettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Labels for the hide-toolbar picker. The stored index is taken modulo the array length before
     * lookup, so a stored value of 4 shows the second option (4 % 3 = 1) instead of throwing.
     */
    private static final int[] HIDE_TOOL_BAR_MODES = {StringRes.hideToolBarOptionOne, StringRes.hideToolBarOptionTwo, StringRes.hideToolBarOptionThree};
    /**
     * Labels for the scroll bar picker, stored under key_scroll_bar_mode. They are wrapped by the
     * array length in the same way when shown.
     */
    private static final int[] SCROLL_BAR_MODES = {StringRes.scrollBarOptionOne, StringRes.scrollBarOptionTwo, StringRes.scrollBarOptionThree};
    /**
     * Built lazily on the first backup file pick and reused after that. Its choice listener reads
     * selectedStorageFile, so that field is set before the dialog is shown.
     */
    private ChoiceDialog fileOptionsDialog;
    /**
     * Built lazily the first time the custom-storage branch of showStorageOptions runs. Choice 0
     * clears custom storage and choice 1 sets it.
     */
    private ChoiceDialog storageOptionsDialog;
    private ScrollView settingsScrollView;
    private Toolbar toolbar;
    private View defaultBrowserItem, defaultBrowserHint, hideToolBarRow, scrollBarRow;
    /**
     * versionText is bound to the backup path row, and refreshSettings fills it with the backup
     * directory path.
     */
    private TextView quickFlipText, hideToolBarModeText, scrollBarModeText, defaultAppText, storagePathText, versionText;
    /**
     * englishSwitch is bound to the nightModeSwitch view and nightSwitch to the adBlockSwitch
     * view. onCheckedChanged dispatches on those view ids, so their branches are the ones keyed by
     * those ids.
     */
    private SwitchCompat defaultBrowserSwitch, lockWindowSwitch, sideSlipSwitch, webZoomSwitch, flipTopSwitch, autoToolbarColorSwitch, savePasswordSwitch, restoreTraceSwitch,
            restoreNoTraceSwitch, jsSwitch, cookiesSwitch, windowSwitch, autoDeleteApkSwitch, permissionSwitch, englishSwitch, nightSwitch;
    /**
     * Non-null only while the default-app chooser is open, because its dismiss listener clears it.
     * onConfigurationChanged passes it to adjustLayoutHeight, which returns early on null.
     */
    private LinearLayout chooserLayout;
    private ImageView badgeImage;
    private BrightnessDialog popupDialog;
    /**
     * Created once and registered as an observer when first shown. onDestroy unregisters it if it
     * was ever created.
     */
    private BackupDialog storagePicker;
    /**
     * The backup file last picked in the BackupDialog. The restore task, the share option and the
     * delete option all read it.
     */
    private File selectedStorageFile;
    /**
     * Returned to the caller by finish under the PreferenceChanged extra. Every call in this class
     * sets it to true, and nothing here resets it.
     */
    private boolean preferenceChanged = false;
    /**
     * Cleared in onPause and set in onResume. onEvent shows the first-time night mode popup only
     * while it is true. It starts true, so events that arrive before the first onResume are still
     * handled.
     */
    private boolean isResumed = true;
    /**
     * Scroll offsets captured when the nightModeSwitch branch refreshes the WebView helper. The
     * value -1 means nothing was captured, and initView scrolls back only when both offsets differ
     * from -1.
     */
    private float savedScrollX = -1f;
    private float savedScrollY = -1f;

    /**
     * Called by NightModeManager through the listener added in refreshSettings. The badge is shown
     * when the listener reports visible and set to GONE otherwise, so it takes no layout space
     * when hidden.
     */
    private void setBadgeVisible(NightModeListener nightModeListener) {
        badgeImage.setVisibility(nightModeListener.isVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets a tap anywhere on the agreement row flip the check box, not just a tap on the box
     * itself.
     */
    private static void toggleCheckBox(final AppCompatCheckBox checkBox, View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Restores the backup picked in BackupDialog on a task built with TaskBuilder. The body
     * returns false when the activity reference is gone, so the callback then shows the failure
     * toast. The callback switches to the application context when the target is null, so the
     * result toast still appears after the screen has closed.
     */
    private void restoreSelectedBackup() {
        TaskBuilder.create(this).body(new TaskBody<SettingActivity, Void, Boolean>() {

            @Override
            public Boolean run(SettingActivity activity, TaskContext context, Void... voids) {
                return activity != null && BackupUtils.restoreFromBackup(activity.selectedStorageFile, context);
            }
        }).progress(new TaskProgress<SettingActivity, Integer>() {
            @Override
            public void onProgressUpdate(SettingActivity target, Integer... values) {
                // Progress values are only logged. No progress UI is updated during the restore.
                AppConfig.logInfo("WanKaiLog", "恢复进度 = " + values[0]);

            }
        }).callback(new TaskCallback<SettingActivity, Boolean>() {
            @Override
            public void onResult(SettingActivity target, Boolean result) {
                ToastUtil.show(target == null ? AppContextHolder.getInstance().getContext() : target, result ? StringRes.restoreSucceeded : StringRes.restoreFailed);
            }
        }).execute();
    }

    /**
     * Resets the chooser's content view to WRAP_CONTENT height so it is measured again, for
     * example after a rotation. Any failure, such as a layout with no dialogContent view, where
     * findViewById returns null and getLayoutParams throws, is logged instead of thrown.
     */
    private void adjustLayoutHeight(View parent, Configuration configuration) {
        if (parent == null) {
            return;
        }
        try {
            View view = parent.findViewById(ViewIds.dialogContent);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            AppConfig.logError("SettingActivity", e);
        }
    }

    /**
     * Shows the first label whenever quick page flip is off. When it is on, the stored index is
     * wrapped by the label count, so with a four-entry array an index of 5 shows entry 1. Called
     * from refreshSettings and again when QuickFlipSettingActivity returns with request 400.
     */
    private void updateQuickFlipText() {
        boolean enabled = PrefsManager.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserConfig.getInstance().getDefaults().quickPageFlipEnabled);
        int flipIndex = PrefsManager.getInstance().getInt("prisario_quick_page_flip_index", BrowserConfig.getInstance().getDefaults().quickPageFlipIndex);
        if (!enabled) {
            quickFlipText.setText(QuickFlipSettingActivity.flipLabelIds[0]);
        } else {
            quickFlipText.setText(QuickFlipSettingActivity.flipLabelIds[flipIndex % QuickFlipSettingActivity.flipLabelIds.length]);
        }
    }

    /**
     * Takes one of two paths. When StorageSupport reports custom storage, it shows a
     * default/custom choice dialog, or does nothing if the storage path is empty. Otherwise it
     * launches the system folder picker with request code 401, starting at the stored storage URI,
     * and onActivityResult persists the folder the user picks.
     */
    private void showStorageOptions() {
        if (StorageSupport.getInstance().isCustomStorage()) {
            if (TextUtils.isEmpty(StorageManager.getInstance().getStoragePath())) {
                return;
            }
            if (storageOptionsDialog == null) {
                storageOptionsDialog = new ChoiceDialog(this, new int[]{StringRes.storageDefault, StringRes.storageCustom});
                storageOptionsDialog.setOnChoiceListener(new ChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onChoose(int i) {
                        // An index other than 0 or 1 leaves the custom-storage setting unchanged,
                        // but the storage manager is still refreshed below.
                        if (i != 0) {
                            if (i == 1) {
                                StorageSettings.getInstance().setCustomStorage(true);
                            }
                        } else {
                            StorageSettings.getInstance().setCustomStorage(false);
                        }
                        // Refreshing the storage manager before reading the path display means the
                        // label shows the setting that was just chosen.
                        StorageManager.getInstance().refresh();
                        storagePathText.setText(BrowserUtils2.getDownloadPathDisplay(SettingActivity.this));
                    }
                });
            }
            storageOptionsDialog.show();
        } else {
            // Any exception while building or starting the picker Intent, for example no app
            // handling the folder picker action, is swallowed and the tap does nothing.
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(StorageSettings.getInstance().getStorageUri()));
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                startActivityForResult(intent, 401);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Lazily builds the backup file picker. Picking a file stores it in selectedStorageFile and
     * opens a restore, share or delete menu. Restore and delete each ask for confirmation first,
     * while share acts at once. onClick, onPermissionsGranted and onActivityResult call it only
     * after PermissionHelper reports the needed permission.
     */
    private void showBackupOptions() {
        if (storagePicker == null) {
            storagePicker = new BackupDialog(this);
            // Registered once, when the picker is created. onDestroy pairs this with
            // unregisterObserver.
            storagePicker.registerObserver();
            storagePicker.setListener(new BackupDialog.OnBackupFileListener() {
                @Override
                public void onFileSelected(File file) {
                    selectedStorageFile = file;
                    if (fileOptionsDialog == null) {
                        fileOptionsDialog = new ChoiceDialog(SettingActivity.this, new int[]{StringRes.restoreBackupOption, StringRes.shareBackupOption, StringRes.deleteBackupOption});
                        fileOptionsDialog.setOnChoiceListener(new ChoiceDialog.OnChoiceListener() {
                            @Override
                            public void onChoose(int index) {
                                DialogHelper.DialogBuilder builder;
                                DialogInterface.OnClickListener listener;
                                // Cases 0 and 2 fill in builder and listener and drop through to
                                // the shared show code after the switch. Case 1 and any other
                                // index return early, so the show code never runs with builder
                                // unset.
                                switch (index) {
                                    case 0 -> {
                                        builder = BrowserUtils2.createDialogBuilder(SettingActivity.this);
                                        builder.title = getString(StringRes.restoreBackupOption);
                                        builder.message = getString(StringRes.restoreBackupMessage);
                                        builder.positiveText = getString(StringRes.confirm);
                                        builder.negativeText = getString(StringRes.cancel);
                                        listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                restoreSelectedBackup();
                                            }
                                        };
                                    }
                                    case 1 -> {
                                        BrowserUtils2.shareImage(SettingActivity.this, selectedStorageFile.getPath());
                                        return;
                                    }
                                    case 2 -> {
                                        builder = BrowserUtils2.createDialogBuilder(SettingActivity.this);
                                        builder.title = getString(StringRes.deleteBackupOption);
                                        builder.message = getString(StringRes.deleteBackupMessage);
                                        builder.positiveText = getString(StringRes.confirm);
                                        builder.negativeText = getString(StringRes.cancel);
                                        listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Reports failure when no file is selected or when
                                                // File.delete returns false, for example because the
                                                // file was already gone.
                                                int label = selectedStorageFile != null && selectedStorageFile.delete() ? StringRes.deleteSucceeded : StringRes.deleteFailed;
                                                ToastUtil.show(SettingActivity.this, label);
                                            }
                                        };
                                    }
                                    default -> {
                                        return;
                                    }
                                }
                                builder.positiveListener = listener;
                                DialogHelper.show(SettingActivity.this, builder);
                            }
                        });
                    }
                    fileOptionsDialog.show();
                }
            });
        }
        storagePicker.show();
    }

    /**
     * Reuses one BrightnessDialog instance, so repeated taps and the night-mode event all show the
     * same dialog. onEvent checks its isDialogShowing before calling this.
     */
    private void showPopup() {
        if (popupDialog == null) {
            popupDialog = new BrightnessDialog(this);
        }
        popupDialog.show();
    }

    /**
     * Shows the clear-on-exit dialog as a fragment tagged with its class name. On dismiss the
     * switch is re-read from ClearDataDialog.shouldClearOnExit instead of the callback argument,
     * so it matches the stored value.
     */
    private void showFeatureDialog() {
        ClearDataDialog clearDialog = ClearDataDialog.newInstance();
        clearDialog.setDismissCallback(new ClearDataDialog.DismissCallback() {
            @Override
            public void onDismissed(boolean clearOnExit) {
                permissionSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
            }
        });
        clearDialog.show(getSupportFragmentManager(), ClearDataDialog.class.getSimpleName());
    }

    /**
     * Builds a single-choice list. Row 0 is this app, shown with the default label, and rows 1 to
     * n are the installed, enabled browsers from BrowserList in list order. initialIndex is the
     * row whose package matches the stored one. Because a browser is added to packages before its
     * position is read, the browser at packages index k sits on row k+1. For example, if the
     * second enabled browser matches, packages.size() is 2 and row 2 starts checked.
     */
    private void showDefaultBrowserChooser() {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(StringRes.browserChooserTitle);
        builder.contentPaddingLeft = 0;
        builder.contentPaddingTop = 0;
        chooserLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.dialogBrowserChooser, null);
        final String currentPackage = PrefsManager.getInstance().getDefaultBrowserPackage();
        PackageManager packageManager = getPackageManager();
        final List<BrowserItem> browsers = BrowserList.getAll();
        final List<BrowserItem> packages = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        labels.add(getString(StringRes.defaultBrowserLabel));
        int initialIndex = 0;
        for (int i = 0; i < browsers.size(); i++) {
            PackageInfo packageInfo;
            try {
                BrowserItem item = browsers.get(i);
                // getPackageInfo throws for browsers that are not installed. The catch below skips
                // them, so only installed apps get rows.
                packageInfo = packageManager.getPackageInfo(item.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                    packages.add(item);
                    if (currentPackage.equals(item.getPackageName())) {
                        initialIndex = packages.size();
                    }
                    CharSequence label = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // An empty system label falls back to the BrowserItem's own label.
                    labels.add(TextUtils.isEmpty(label) ? item.getLabel() : label.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Holds the current row in a final object so the anonymous row and confirm listeners can
        // both read and update it.
        final AtomicInteger selected = new AtomicInteger(initialIndex);
        final LinearLayout optionList = new LinearLayout(this);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the list fills the width
        // and wraps its content in height.
        optionList.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        optionList.setOrientation(LinearLayout.VERTICAL);
        // Unchecks every row, checks only the tapped one and records its child position as the
        // selection. Rows are added in label order, so that position equals the label index. Each
        // row's first child must be an AppCompatCheckBox; otherwise the cast fails and is logged.
        View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = 0;
                AppCompatCheckBox col;
                for (int i = 0; i < optionList.getChildCount(); i++) {
                    try {
                        col = (AppCompatCheckBox) ((LinearLayout) optionList.getChildAt(i)).getChildAt(0);
                        if (col.isChecked()) {
                            col.setChecked(false);
                        }
                        if (view.equals(optionList.getChildAt(i))) {
                            index = i;
                            col.setChecked(true);
                        }
                    } catch (Exception e) {
                        AppConfig.logError("SettingActivity", e);
                    }
                }
                selected.set(index);
            }
        };
        for (int i = 0; i < labels.size(); i++) {
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(LayoutIds.itemBrowserChooser, null);
            row.setTag(i);
            row.setOnClickListener(rowClick);
            TextView label2 = (AppCompatTextView) row.getChildAt(1);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) row.getChildAt(0);
            label2.setText(labels.get(i));
            checkBox.setChecked(i == initialIndex);
            // The check box is made non-clickable so taps reach the row listener, which keeps
            // exactly one box checked.
            checkBox.setClickable(false);
            optionList.addView(row);
        }
        // The chooser layout's first child must be a ScrollView. Whatever it held before is
        // replaced by the list built here.
        final ScrollView scrollView = (ScrollView) chooserLayout.getChildAt(0);
        scrollView.removeAllViews();
        scrollView.addView(optionList);
        adjustLayoutHeight(chooserLayout, getResources().getConfiguration());
        builder.contentView = chooserLayout;
        builder.positiveText = getString(StringRes.confirm);
        builder.negativeText = getString(StringRes.cancel);
        final int finalInitialIndex = initialIndex;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing is saved when the confirmed row is the one that started checked. Row 0
                // stores this app's own package and row n stores the package at packages index
                // n-1, so confirming row 3 saves the third enabled browser.
                if (selected.get() != finalInitialIndex) {
                    defaultAppText.setText(labels.get(selected.get()));
                    PrefsManager.getInstance().setDefaultBrowserPackage(selected.get() == 0 ? getPackageName() : packages.get(selected.get() - 1).getPackageName());
                }
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference tells onConfigurationChanged that no chooser is left to
                // resize.
                chooserLayout = null;
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.show(this, builder);
    }

    /**
     * Shows only a cancel button. The flash preference is not written on this path.
     */
    private void showFlashWarning() {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(StringRes.flashWarningTitle);
        builder.message = getString(StringRes.flashWarningMessage);
        builder.negativeText = getString(StringRes.cancel);
        DialogHelper.show(this, builder);
    }

    /**
     * Preselects the mode stored in AppPreferences. A pick updates the label, saves the raw index
     * and posts a FileOpenRequest built with 106, so EventBus subscribers elsewhere can apply the
     * new mode.
     */
    private void showHideToolBarModePicker() {
        ListPopup popup = new ListPopup(this, HIDE_TOOL_BAR_MODES, true);
        popup.setSelectedIndex(AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));
        popup.setItemListener(new ListPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hideToolBarModeText.setText(HIDE_TOOL_BAR_MODES[index % HIDE_TOOL_BAR_MODES.length]);
                AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", index);
                EventBus.getDefault().post(new FileOpenRequest(106));
            }
        });
        popup.show(hideToolBarRow);
    }

    /**
     * Acts as a gate in front of IgnoreSSLErrorActivity. The confirm button does not dismiss the
     * dialog until the box is ticked; until then it only plays the shake animation on the
     * agreement row.
     */
    private void showIgnoreSslDialog() {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.title = getString(StringRes.ignoreSslTitle);
        builder.positiveText = getString(StringRes.confirm);
        builder.negativeText = getString(StringRes.cancel);
        builder.contentView = getLayoutInflater().inflate(LayoutIds.dialogIgnoreSsl, null);
        final AppCompatCheckBox checkBox = builder.contentView.findViewById(ViewIds.ignoreSslCheckBox);
        final View messageRow = builder.contentView.findViewById(ViewIds.ignoreSslAgreeRow);
        messageRow.setOnClickListener(view -> toggleCheckBox(checkBox, view));
        final Animation shake = AnimationUtils.loadAnimation(this, AnimIds.shake);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user must tick the agreement box before continuing
                if (!checkBox.isChecked()) {
                    messageRow.startAnimation(shake);
                } else {
                    dialog.dismiss();
                    IgnoreSSLErrorActivity.start(SettingActivity.this);
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.show(this, builder);
    }

    private void showScrollBarModePicker() {
        // Reads the current mode from PrefsManager, whereas the hide-toolbar picker reads its mode
        // from AppPreferences.
        ListPopup popup = new ListPopup(this, SCROLL_BAR_MODES, true);
        popup.setSelectedIndex(PrefsManager.getInstance().getInt("key_scroll_bar_mode", 0));
        popup.setItemListener(new ListPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The raw index is saved, and ScrollBarModeEvent lets the main screen pick up the
                // new mode.
                scrollBarModeText.setText(SCROLL_BAR_MODES[index % SCROLL_BAR_MODES.length]);
                PrefsManager.getInstance().putInt("key_scroll_bar_mode", index);
                EventBus.getDefault().post(new ScrollBarModeEvent());
            }
        });
        popup.show(scrollBarRow);
    }

    /**
     * Runs the same restore task as restoreSelectedBackup, but for a file passed in.
     * onActivityResult request 666 uses it after copying the chosen document with
     * BackupUtils.copyUriToDatabase. A null file returns at once with no toast.
     */
    public void restoreBackup(File backupFile) {
        if (backupFile == null) {
            return;
        }
        TaskBuilder.create(this).body(new TaskBody<SettingActivity, Void, Boolean>() {

            @Override
            public Boolean run(SettingActivity activity, TaskContext context, Void... voids) {
                return activity != null && BackupUtils.restoreFromFile(backupFile, context);
            }
        }).progress(new TaskProgress<SettingActivity, Integer>() {
            @Override
            public void onProgressUpdate(SettingActivity target, Integer... values) {
                AppConfig.logInfo("WanKaiLog", "恢复进度 = " + values[0]);
            }
        }).callback(new TaskCallback<SettingActivity, Boolean>() {
            @Override
            public void onResult(SettingActivity target, Boolean result) {
                ToastUtil.show(target == null ? AppContextHolder.getInstance().getContext() : target, result ? StringRes.restoreSucceeded : StringRes.restoreFailed);
            }
        }).execute();
    }

    /**
     * Copies stored values into the switches and labels. These setChecked calls do not write back,
     * because onCheckedChanged ignores changes the user did not press. Defaults differ per key:
     * some come from BrowserConfig, others are literal true or false. Each call also adds another
     * night mode listener that keeps the badge in step.
     */
    public void refreshSettings() {
        lockWindowSwitch.setChecked(AppPreferences.getInstance().getInt("LockWindowStyle", 0) == 1);
        sideSlipSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_side_slip_back_forward", BrowserConfig.getInstance().getDefaults().sideSlipBackForward));
        webZoomSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_web_support_zoom", true));
        flipTopSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_flip_top_on_off", true));
        updateQuickFlipText();
        autoToolbarColorSwitch.setChecked(PrefsManager.getInstance().getBoolean("key_auto_adjust_toolbars_color", BrowserConfig.getInstance().getDefaults().autoAdjustToolbarsColor));
        hideToolBarModeText.setText(HIDE_TOOL_BAR_MODES[AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) % HIDE_TOOL_BAR_MODES.length]);
        scrollBarModeText.setText(SCROLL_BAR_MODES[PrefsManager.getInstance().getInt("key_scroll_bar_mode", 0) % SCROLL_BAR_MODES.length]);
        storagePathText.setText(BrowserUtils2.getDownloadPathDisplay(this));
        // Shows the backup location as the storageDefault string followed by the BackupUtils
        // backup directory.
        versionText.setText(getResources().getString(StringRes.storageDefault) + '/' + BackupUtils.backupDir);
        savePasswordSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_save_password", true));
        restoreTraceSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_restore_trace_web", true));
        restoreNoTraceSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_restore_no_trace_web", false));
        jsSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_js_enable", true));
        cookiesSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_cookies_enable", true));
        windowSwitch.setChecked(PrefsManager.getInstance().getBoolean("prisario_window_enable", false));
        autoDeleteApkSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
        permissionSwitch.setChecked(ClearDataDialog.shouldClearOnExit());
        englishSwitch.setChecked(AppPreferences.getInstance().getSwitchEnglish());
        nightSwitch.setChecked(NightModeManager.getInstance().isEnabled());
        NightModeManager.getInstance().addListener(this, nightModeListener -> setBadgeVisible(nightModeListener));
    }

    /**
     * Only sets the flag. finish reads it when the screen closes.
     */
    public void setPreferenceChanged(boolean changed) {
        this.preferenceChanged = changed;
    }

    @Override
    public void onPermissionsDenied(int what, List<String> deniedPermissions) {
        if (what == 3004) {
            DialogHelper.show(this, PermissionHelper.getDeniedMessage(this, 2));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(ViewIds.brightnessItem).setOnClickListener(this);
        findViewById(ViewIds.quickFlipItem).setOnClickListener(this);
        hideToolBarRow = findViewById(ViewIds.hideToolBarItem);
        hideToolBarRow.setOnClickListener(this);
        scrollBarRow = findViewById(ViewIds.scrollBarItem);
        scrollBarRow.setOnClickListener(this);
        findViewById(ViewIds.defaultAppItem).setOnClickListener(this);
        findViewById(ViewIds.storagePathItem).setOnClickListener(this);
        findViewById(ViewIds.backupItem).setOnClickListener(this);
        findViewById(ViewIds.nightModeItem).setOnClickListener(this);
        findViewById(ViewIds.ignoreSslItem).setOnClickListener(this);
        findViewById(ViewIds.clearDataItem).setOnClickListener(this);
        findViewById(ViewIds.clearOnExitItem).setOnClickListener(this);
        findViewById(ViewIds.notificationItem).setOnClickListener(this);
        findViewById(ViewIds.privacyPolicyItem).setOnClickListener(this);
        findViewById(ViewIds.helpItem).setOnClickListener(this);
        findViewById(ViewIds.shareItem).setOnClickListener(this);
        findViewById(ViewIds.feedbackItem).setOnClickListener(this);
        findViewById(ViewIds.nightModeSettingsItem).setOnClickListener(this);
        defaultBrowserItem = findViewById(ViewIds.defaultBrowserItem);
        defaultBrowserItem.setOnClickListener(this);
        defaultBrowserHint = findViewById(ViewIds.defaultBrowserHint);
        quickFlipText = findViewById(ViewIds.quickFlipText);
        hideToolBarModeText = findViewById(ViewIds.hideToolBarModeText);
        defaultAppText = findViewById(ViewIds.defaultAppText);
        scrollBarModeText = findViewById(ViewIds.scrollBarModeText);
        storagePathText = findViewById(ViewIds.storagePathText);
        versionText = findViewById(ViewIds.backupPathText);
        defaultBrowserSwitch = findViewById(ViewIds.defaultBrowserSwitch);
        lockWindowSwitch = findViewById(ViewIds.lockWindowSwitch);
        lockWindowSwitch.setOnCheckedChangeListener(this);
        sideSlipSwitch = findViewById(ViewIds.sideSlipSwitch);
        sideSlipSwitch.setOnCheckedChangeListener(this);
        webZoomSwitch = findViewById(ViewIds.webZoomSwitch);
        webZoomSwitch.setOnCheckedChangeListener(this);
        flipTopSwitch = findViewById(ViewIds.flipTopSwitch);
        flipTopSwitch.setOnCheckedChangeListener(this);
        autoToolbarColorSwitch = findViewById(ViewIds.autoToolbarColorSwitch);
        autoToolbarColorSwitch.setOnCheckedChangeListener(this);
        savePasswordSwitch = findViewById(ViewIds.savePasswordSwitch);
        savePasswordSwitch.setOnCheckedChangeListener(this);
        restoreTraceSwitch = findViewById(ViewIds.restoreTraceSwitch);
        restoreTraceSwitch.setOnCheckedChangeListener(this);
        restoreNoTraceSwitch = findViewById(ViewIds.restoreNoTraceSwitch);
        restoreNoTraceSwitch.setOnCheckedChangeListener(this);
        jsSwitch = findViewById(ViewIds.jsSwitch);
        jsSwitch.setOnCheckedChangeListener(this);
        cookiesSwitch = findViewById(ViewIds.cookiesSwitch);
        cookiesSwitch.setOnCheckedChangeListener(this);
        windowSwitch = findViewById(ViewIds.windowSwitch);
        windowSwitch.setOnCheckedChangeListener(this);
        autoDeleteApkSwitch = findViewById(ViewIds.autoDeleteApkSwitch);
        autoDeleteApkSwitch.setOnCheckedChangeListener(this);
        permissionSwitch = findViewById(ViewIds.clearOnExitSwitch);
        englishSwitch = findViewById(ViewIds.nightModeSwitch);
        englishSwitch.setOnCheckedChangeListener(this);
        nightSwitch = findViewById(ViewIds.adBlockSwitch);
        nightSwitch.setOnCheckedChangeListener(this);
        badgeImage = findViewById(ViewIds.badgeImage);
        settingsScrollView = findViewById(ViewIds.settingsScrollView);
        refreshSettings();
        EventBus.getDefault().register(this);
        // These two rows are always hidden on this screen.
        findViewById(ViewIds.hiddenItem).setVisibility(View.GONE);
        findViewById(ViewIds.hiddenItemSecondary).setVisibility(View.GONE);
        // Restore the scroll position saved before the activity was recreated
        if (savedScrollX != -1f && savedScrollY != -1f) {
            settingsScrollView.scrollTo((int) savedScrollX, (int) savedScrollY);
        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().unregister(this);
        super.onBackPressed();
    }

    @Subscribe
    public void onEvent(BrowserEvent event) {
        if (isResumed && ThemeManager.getInstance().isNightMode() && AppPreferences.getInstance().isFirstShowNightMode()) {
            if (popupDialog == null || !popupDialog.isDialogShowing()) {
                showPopup();
            }
            AppPreferences.getInstance().setFirstShowNightMode(false);
        }
    }

    @Override
    public void onPermissionsGranted(int what, List<String> grantedPermissions) {
        if (what == 3004) {
            showBackupOptions();
        }
    }

    @Override
    public int getBackgroundColor() {
        return ThemeManager.getInstance().isNightMode() ? -300871407 : -789517;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        findViewById(ViewIds.settingGroupFirst).setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.settingGroupBackgroundNight : DrawableIds.settingGroupBackgroundDay);
        findViewById(ViewIds.settingGroupSecond).setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.settingGroupBackgroundNight : DrawableIds.settingGroupBackgroundDay);
        findViewById(ViewIds.settingGroupThird).setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.settingGroupBackgroundNight : DrawableIds.settingGroupBackgroundDay);
        findViewById(ViewIds.settingGroupFourth).setBackgroundResource(ThemeManager.getInstance().isNightMode() ? DrawableIds.settingGroupBackgroundNight : DrawableIds.settingGroupBackgroundDay);
        TintDrawables.applySwitchTint(defaultBrowserSwitch, lockWindowSwitch, sideSlipSwitch, webZoomSwitch, flipTopSwitch, autoToolbarColorSwitch, savePasswordSwitch, restoreTraceSwitch, restoreNoTraceSwitch, jsSwitch, cookiesSwitch, windowSwitch, autoDeleteApkSwitch, permissionSwitch, englishSwitch, nightSwitch);
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("PreferenceChanged", preferenceChanged);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301 -> {
                // The default-browser role request returned almost immediately: fall back to the manual guide
                if (resultCode != RESULT_OK) {
                    // For example, a cancel 120 ms after the role request opens
                    // DefaultBrowserActivity, while a cancel after two seconds does nothing.
                    if (SystemClock.uptimeMillis() - BrowserDialogs.roleRequestTime < 500) {
                        startActivity(new Intent(this, DefaultBrowserActivity.class));
                    }
                }
            }
            case 400 -> {
                updateQuickFlipText();
                setPreferenceChanged(true);
            }
            case 666 -> {
                if (data != null && data.getData() != null) {
                    try {
                        // A failure to copy or to start the restore shows the failure toast. A
                        // null copy result is ignored quietly by restoreBackup.
                        restoreBackup(BackupUtils.copyUriToDatabase(data.getData(), this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show(this, StringRes.restoreFailed);
                    }
                }
            }
            case 401 -> {
                if (data == null) {
                    return;
                }
                Uri selectedUri = data.getData();
                if (selectedUri == null) {
                    return;
                }
                try {
                    AppConfig.logInfo("WanKaiLog", "Select Storage Uri = : " + selectedUri.toString());
                    // The URI permission is persisted only when StorageManager accepts and saves
                    // the URI, but the path label is refreshed either way.
                    if (StorageManager.getInstance().savePersistUri(selectedUri)) {
                        getContentResolver().takePersistableUriPermission(selectedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    storagePathText.setText(BrowserUtils2.getDownloadPathDisplay(this));
                } catch (Exception e) {
                    ToastUtil.showError(this, StringRes.storageUriError);
                }
            }
            case 2000 -> {
                if (resultCode == RESULT_OK) {
                    setPreferenceChanged(true);
                }
            }
            case 3005 -> {
                if (PermissionHelper.hasPermission(this, "video")) {
                    showBackupOptions();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only react to changes made by the user, not programmatic setChecked calls
        if (!compoundButton.isPressed()) {
            return;
        }
        int viewId = compoundButton.getId();
        if (viewId == ViewIds.lockWindowSwitch) {
            AppPreferences.getInstance().putInt("LockWindowStyle", isChecked ? 1 : 0);
            LockScreenHelper.applyStyle(this, isChecked ? 1 : 0);
        } else if (viewId == ViewIds.sideSlipSwitch) {
            PrefsManager.getInstance().putBoolean("prisario_side_slip_back_forward", isChecked);
            setPreferenceChanged(true);
        } else if (viewId == ViewIds.webZoomSwitch) {
            PrefsManager.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
            setPreferenceChanged(true);
        } else {
            FileOpenRequest fileOpenRequest;
            int param;
            int action;
            if (viewId == ViewIds.flipTopSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
                if (isChecked) {
                    return;
                }
                // Turning flip-top off posts a request with params 8 and action 1202. Turning auto
                // toolbar color off posts 0 and 113.
                fileOpenRequest = new FileOpenRequest();
                param = 8;
                action = 1202;
            } else if (viewId == ViewIds.autoToolbarColorSwitch) {
                PrefsManager.getInstance().putBoolean("key_auto_adjust_toolbars_color", isChecked);
                if (isChecked) {
                    return;
                }
                fileOpenRequest = new FileOpenRequest();
                param = 0;
                action = 113;
            } else if (viewId == ViewIds.flashSwitch) {
                // Turning flash off, or turning it on when the Adobe Flash Player package is not
                // installed, saves the value and marks a change. Turning it on with that package
                // installed only shows the warning and saves nothing.
                if (!isChecked || !BrowserUtils2.isPackageInstalled(this, "com.adobe.flashplayer")) {
                    PrefsManager.getInstance().putBoolean("prisario_web_flash", isChecked);
                    setPreferenceChanged(true);
                    return;
                } else {
                    showFlashWarning();
                    return;
                }
            } else if (viewId == ViewIds.savePasswordSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_save_password", isChecked);
                // Open tabs take the new value when the main screen reloads their settings.
                setPreferenceChanged(true);
                return;
            } else if (viewId == ViewIds.restoreTraceSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
                return;
            } else if (viewId == ViewIds.restoreNoTraceSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
                return;
            } else if (viewId == ViewIds.jsSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_js_enable", isChecked);
                // Open tabs take the new value when the main screen reloads their settings.
                setPreferenceChanged(true);
                return;
            } else if (viewId == ViewIds.cookiesSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                // Saving the preference alone is not enough here: CookieHelper is also told
                // directly, so the cookie setting changes at once.
                CookieHelper.setCookieEnabled(this, isChecked);
                return;
            } else if (viewId == ViewIds.windowSwitch) {
                PrefsManager.getInstance().putBoolean("prisario_window_enable", isChecked);
                setPreferenceChanged(true);
                return;
            } else if (viewId == ViewIds.autoDeleteApkSwitch) {
                AppPreferences.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
                return;
            } else if (viewId == ViewIds.nightModeSwitch) {
                // Captures the scroll offsets before the helper refresh so that initView can
                // scroll back to them.
                savedScrollX = settingsScrollView.getScrollX();
                savedScrollY = settingsScrollView.getScrollY();
                // Reads englishSwitch, which is the view this branch is keyed on, so its state is
                // the same as isChecked.
                AppPreferences.getInstance().setSwitchEnglish(englishSwitch.isChecked());
                WebViewHelper.refresh(this);
                // Broadcasts a widget init with all three flags set after the preference changes.
                WidgetDataManager.getInstance().broadcastWidgetInit(true, true, true);
                return;
            } else if (viewId == ViewIds.adBlockSwitch) {
                // nightSwitch drives NightModeManager directly. The badge follows through the
                // listener added in refreshSettings.
                NightModeManager.getInstance().setEnabled(isChecked);
                return;
            } else {
                return;
            }
            fileOpenRequest.setParams(param, action);
            EventBus.getDefault().post(fileOpenRequest);
        }
    }

    @Override
    public void onClick(View view) {
        Class<?> targetActivity;
        int viewId = view.getId();
        if (viewId == ViewIds.defaultBrowserItem) {
            if (!defaultBrowserSwitch.isChecked()) {
                if (BrowserDialogs.requestDefaultBrowserRole(this)) {
                    return;
                }
                targetActivity = DefaultBrowserActivity.class;
            } else {
                targetActivity = DefaultBrowserActivity.class;
            }
        } else {
            if (viewId == ViewIds.brightnessItem) {
                showPopup();
                return;
            }
            if (viewId == ViewIds.quickFlipItem) {
                startActivityForResult(new Intent(this, QuickFlipSettingActivity.class), 400);
                return;
            }
            if (viewId == ViewIds.hideToolBarItem) {
                showHideToolBarModePicker();
                return;
            }
            if (viewId == ViewIds.scrollBarItem) {
                showScrollBarModePicker();
                return;
            }
            if (viewId == ViewIds.defaultAppItem) {
                showDefaultBrowserChooser();
                return;
            }
            if (viewId == ViewIds.storagePathItem) {
                showStorageOptions();
                return;
            }
            if (viewId == ViewIds.backupItem) {
                // When PermissionHelper lacks the permission, group 2 is requested, and the grant
                // or the 3005 result reopens the picker.
                if (PermissionHelper.hasPermission(this, "video")) {
                    showBackupOptions();
                    return;
                } else {
                    PermissionHelper.requestPermission(this, 2);
                    return;
                }
            }
            if (viewId == ViewIds.nightModeItem) {
                NightModeActivity.launch(this);
                return;
            }
            if (viewId == ViewIds.ignoreSslItem) {
                // If any of the six checked bits is set in the stored flags, the agreement dialog
                // is skipped and the list opens directly.
                int flags = PrefsManager.getInstance().getFlags();
                if (FlagUtils.hasFlag(flags, 1)
                        || FlagUtils.hasFlag(flags, 32)
                        || FlagUtils.hasFlag(flags, 16)
                        || FlagUtils.hasFlag(flags, 8)
                        || FlagUtils.hasFlag(flags, 2)
                        || FlagUtils.hasFlag(flags, 4)) {
                    IgnoreSSLErrorActivity.start(this);
                    return;
                } else {
                    showIgnoreSslDialog();
                    return;
                }
            }
            if (viewId == ViewIds.clearDataItem) {
                AndroidUtil.start(this, ClearDataActivity.class);
                return;
            }
            if (viewId == ViewIds.notificationItem) {
                startActivity(new Intent(this, NotificationActivity.class));
                return;
            }
            if (viewId == ViewIds.privacyPolicyItem) {
                startActivity(new Intent(this, QQPrivacyPolicyActivity.class));
                return;
            }
            if (viewId == ViewIds.clearOnExitItem) {
                showFeatureDialog();
                return;
            }
            if (viewId == ViewIds.helpItem) {
                AppSettings.openHelp(this);
                return;
            }
            if (viewId == ViewIds.shareItem) {
                PackageUtils.shareApp(this);
                return;
            }
            if (viewId == ViewIds.feedbackItem) {
                ActivityFeedback.start(this);
                return;
            } else {
                if (viewId == ViewIds.nightModeSettingsItem) {
                    NightModeManager.getInstance().openSettings(this);
                }
                return;
            }
        }
        startActivity(new Intent(this, targetActivity));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (storagePicker != null) {
            storagePicker.adjustWidth();
        }
        if (fileOptionsDialog != null) {
            fileOptionsDialog.updateWidth();
        }
        adjustLayoutHeight(chooserLayout, newConfig);
    }

    @Override
    protected void onDestroy() {
        if (storagePicker != null) {
            storagePicker.unregisterObserver();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        try {
            if (BrowserUtils2.isCustomRomDevice()) {
                defaultBrowserItem.setVisibility(View.VISIBLE);
                defaultBrowserHint.setVisibility(View.VISIBLE);
                String defaultBrowser = BrowserUtils2.getDefaultBrowserPackage(this);
                defaultBrowserSwitch.setChecked(getPackageName().equals(defaultBrowser));
            } else {
                defaultBrowserItem.setVisibility(View.GONE);
                defaultBrowserHint.setVisibility(View.GONE);
            }
            final String currentPackage = PrefsManager.getInstance().getDefaultBrowserPackage();
            if (currentPackage.equals(getPackageName())) {
                defaultAppText.setText(StringRes.defaultBrowserLabel);
            } else {
                // Resolve the chosen app's label off the main thread; fall back to this app if it is gone or disabled
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    private void showDefaultLabel() {
                        defaultAppText.setText(StringRes.defaultBrowserLabel);
                    }

                    @Override
                    public void run() {
                        // Every path that ends without a label resets the stored package to this
                        // app: package disabled, missing, or with no label from the system or
                        // BrowserList. The UI thread then shows the default label. For example, if
                        // the saved browser was uninstalled, getPackageInfo throws, and the catch
                        // resets the package and shows the default label.
                        String label = null;
                        try {
                            PackageManager packageManager = getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageInfo(currentPackage, PackageManager.GET_ACTIVITIES);
                            if (packageInfo != null) {
                                if (packageInfo.applicationInfo.enabled) {
                                    CharSequence charSequence = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                    if (TextUtils.isEmpty(charSequence)) {
                                        BrowserItem browserItem = BrowserList.findByPackage(packageInfo.packageName);
                                        if (browserItem != null) {
                                            label = browserItem.getLabel();
                                        }
                                        if (TextUtils.isEmpty(label)) {
                                            PrefsManager.getInstance().setDefaultBrowserPackage(getPackageName());
                                        }
                                    } else {
                                        label = charSequence.toString();
                                    }
                                } else {
                                    PrefsManager.getInstance().setDefaultBrowserPackage(getPackageName());
                                }
                            } else {
                                PrefsManager.getInstance().setDefaultBrowserPackage(getPackageName());
                            }
                            final String finalLabel = label;
                            // The label is set through runOnUiThread because this code runs on the
                            // executor's thread, not the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(finalLabel)) {
                                        defaultAppText.setText(StringRes.defaultBrowserLabel);
                                    } else {
                                        defaultAppText.setText(finalLabel);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            PrefsManager.getInstance().setDefaultBrowserPackage(getPackageName());
                            runOnUiThread(() -> showDefaultLabel());
                            AppConfig.logError("SettingActivity", e);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
