/*
 * Builds a centered dialog for backing up the browser database, importing a backup, and restoring
 * the latest backup found. The layout depends on showDate, which is true only when both the app's
 * target SDK and the device SDK are 33 or higher. In that case a file-picker row replaces the
 * import item and the backup row is left as the layout set it. Finding the latest backup and
 * writing a new one run as background tasks built by TaskBuilder, whose callbacks update the
 * dialog or show a toast. Theme changes reach the dialog only between registerObserver and
 * unregisterObserver.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import app.resids.ResourceIdsE;
import app.resids.ResourceIdsG;
import app.res.value.StringRes;
import app.resids.StyleIds;

import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;

import app.settings.ThemeManager;

import app.web.util.BackupUtils;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import util.AppContextHolder;
import app.util.DisplayUtils;
import app.util.ToastUtil;

/**
 * 备份/恢复书签与历史对话框，封装与备份相关的点击行为。
 */
public class BackupDialog implements View.OnClickListener, ThemeManager.ThemeListener {
    private final Activity activity;
    private AlertDialog dialog;
    private boolean showDate = false;
    /**
     * Latest backup found by loadBackupFile, or null. It is handed to the listener on restore and
     * chooses the picker's start folder.
     */
    private File backupFile;
    private TextView dateText;
    private View contentView;
    private View backupRow;
    private OnBackupFileListener listener;

    public BackupDialog(Activity activity) {
        this.activity = activity;
        // Must be computed before createView, because createView and updateBackupRow both branch
        // on it.
        showDate = AppContextHolder.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView());
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Animation, themed background and centered gravity are applied once here. Later theme
            // changes refresh only the background, through updateTheme.
            window.setWindowAnimations(StyleIds.dialogAnimation);
            window.setBackgroundDrawableResource(BrowserDialogs.getThemeColorRes());
            WindowManager.LayoutParams p = window.getAttributes();
            p.gravity = Gravity.CENTER;
            window.setAttributes(p);
        }
    }

    /**
     * Runs from onThemeChanged. It refreshes the window background and reapplies the theme to the
     * inflated content view.
     */
    private void updateTheme() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(BrowserDialogs.getThemeColorRes());
            }
        }
        ThemeManager.getInstance().applyTheme(contentView);
    }

    private View createView() {
        contentView = LayoutInflater.from(activity).inflate(ResourceIdsG.backupDialogLayout, null);
        TextView importItem = contentView.findViewById(ResourceIdsE.importItem);
        BrowserUtils2.applyDefaultTextStyle(importItem);
        TextView exportItem = contentView.findViewById(ResourceIdsE.backupItem);
        BrowserUtils2.applyInverseTextStyle(exportItem);
        exportItem.setOnClickListener(this);
        // On SDK 33 and above, the picker text and icon are shown and clickable, while the import
        // item is hidden and gets no click listener.
        if (showDate) {
            TextView dateView = contentView.findViewById(ResourceIdsE.selectFileItem);
            BrowserUtils2.applyTintedTextStyle(dateView);
            AppCompatImageView dateImage = contentView.findViewById(ResourceIdsE.selectFileIcon);
            dateView.setVisibility(View.VISIBLE);
            dateImage.setVisibility(View.VISIBLE);
            importItem.setVisibility(View.GONE);
            dateView.setOnClickListener(this);
            dateImage.setOnClickListener(this);
        } else {
            importItem.setOnClickListener(this);
        }
        backupRow = contentView.findViewById(ResourceIdsE.backupRow);
        // The restore button is looked up inside backupRow, so hiding the row in updateBackupRow
        // also hides it.
        View restoreBtn = backupRow.findViewById(ResourceIdsE.restoreButton);
        restoreBtn.setOnClickListener(this);
        dateText = contentView.findViewById(ResourceIdsE.backupNameText);
        ThemeManager.getInstance().applyTheme(contentView);
        return contentView;
    }

    private void loadBackupFile() {
        // Runs the lookup off the main thread. The task is built with this dialog, which comes
        // back as the first argument of both the body and the callback. The generic run and
        // onResult methods only cast their arguments and pass them to the typed methods.
        TaskBuilder.with(this)
                .setBody(new TaskBody() {
                    @Override
                    public Object run(Object object, TaskContext taskContext, Object[] objects) {
                        return doInBackground((BackupDialog) object, taskContext, (Void[])objects);
                    }

                    public File doInBackground(BackupDialog backupDialog, TaskContext taskContext, Void... voidArr) {
                        return BackupUtils.findLatestBackup();
                    }
                })
                .setCallback(new TaskCallback() {
                    @Override
                    public void onResult(Object object, Object object2) {
                        handleResult((BackupDialog) object, (File)object2);
                    }

                    public void handleResult(BackupDialog backupDialog, File file) {
                        // Only updates when the task hands a dialog back. The row refresh happens
                        // after the dialog may already be visible.
                        if (backupDialog != null) {
                            backupDialog.backupFile = file;
                            backupDialog.updateBackupRow();
                        }
                    }
                })
                .execute(new Void[0]);
    }

    /**
     * 有备份文件则显示备份行并更新日期文本，否则隐藏备份行。
     */
    private void updateBackupRow() {
        // With showDate set, the row is never changed here and keeps the visibility the layout
        // gave it.
        if (!showDate) {
            if (backupFile == null) {
                backupRow.setVisibility(View.GONE);
            } else {
                backupRow.setVisibility(View.VISIBLE);
                // The label is the prefix followed by the backup file's modification time as eight
                // digits, year then month then day, formatted in the default locale.
                String date = "Bookmarks&History_"
                        + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(backupFile.lastModified());
                dateText.setText(date);
            }
        }
    }

    public void dismissDialog() {
        // Guarded so a call on a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onThemeChanged() {
        updateTheme();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void registerObserver() {
        ThemeManager.getInstance().addListener(this);
    }

    public void adjustWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Sets the width to 90 percent of the screen width, as computed by DisplayUtils. show
            // calls this after dialog.show.
            layoutParams.width = DisplayUtils.getScreenWidthPercent(activity, 0.9f);
            window.setAttributes(layoutParams);
        }
    }

    public void setListener(OnBackupFileListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Does nothing while already showing. Otherwise it starts the backup lookup, shows the
        // dialog, then widens its window.
        if (!isShowing()) {
            loadBackupFile();
            dialog.show();
            adjustWidth();
        }
    }

    public void unregisterObserver() {
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIdsE.backupItem) {
            // Writes a new backup off the main thread, then toasts success or failure based on the
            // Boolean returned by backupDatabase.
            TaskBuilder.with(this)
                    .setBody(new TaskBody() {
                        @Override
                        public Object run(Object object, TaskContext taskContext, Object[] objects) {
                            return doInBackground((BackupDialog) object, taskContext, (Void[])objects);
                        }

                        public Boolean doInBackground(BackupDialog backupDialog, TaskContext taskContext, Void... voidArr) {
                            return BackupUtils.backupDatabase();
                        }
                    })
                    .setCallback(new TaskCallback() {
                        @Override
                        public void onResult(Object object, Object object2) {
                            handleResult((BackupDialog) object, (Boolean)object2);
                        }

                        public void handleResult(BackupDialog backupDialog, Boolean bool) {
                            if (backupDialog != null) {
                                ToastUtil.show(backupDialog.activity, bool ? StringRes.backupSuccess : StringRes.backupFailed);
                            }
                        }
                    })
                    .execute(new Void[0]);
        } else if (id == ResourceIdsE.selectFileItem || id == ResourceIdsE.selectFileIcon) {
            // Opens the system document picker for openable files of the subrip MIME type. The
            // result goes to the host activity's onActivityResult with request code 666, not to
            // this class.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/x-subrip");
            // The initial-folder extra is read from API 26 on. It points at the Download folder,
            // or at the app's backup subfolder under it when a backup was already found.
            if (Build.VERSION.SDK_INT >= 26) {
                String pathOrUri = backupFile != null
                        ? "content://com.android.externalstorage.documents/document/primary:Download" + Uri.encode("/WebBrowser/Backup/" + AppContextHolder.getInstance().getApplication().getPackageName())
                        : "content://com.android.externalstorage.documents/document/primary:Download";
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(pathOrUri));
            }
            activity.startActivityForResult(intent, 666);
        } else if (id == ResourceIdsE.restoreButton) {
            if (listener != null) {
                // Passes backupFile exactly as found, so the listener may receive null.
                listener.onFileSelected(backupFile);
            }
        } else if (id != ResourceIdsE.importItem && id != ResourceIdsE.selectFileIcon) {
            return;
        }
        dismissDialog();
    }

    /**
     * 选中备份文件后的回调。
     */
    public interface OnBackupFileListener {
        /**
         * Called when the restore button is clicked, with the latest backup found or null.
         */
        void onFileSelected(File backupFile);
    }

}
