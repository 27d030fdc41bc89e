/*
 * Static helpers for a browser's user interface build ripple backgrounds for popup rows, ask the
 * system for the default-browser role, and show the dialogs that add, edit or rename bookmarks,
 * rename downloads and saved files, and save the current page. Each dialog follows one pattern:
 * take a builder from BrowserUtils2, set the texts and an inflated layout, attach dismiss,
 * negative and positive listeners, theme the view through ThemeManager, then hand the builder to
 * DialogHelper. Callers learn the outcome through the DialogCallback interface, and a null
 * callback is allowed everywhere. The only shared state is the static time of the last role
 * request.
 */
package app.browser;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.tabs.BaseTabFragment;
import dialog.DialogHelper;
import app.dialog2.DefaultAppsDialog;
import app.download.DownloadDao;
import app.download.DownloadHandler;
import app.download.DownloadManager2;
import app.download.OfflineWebStore;
import app.model.DownloadRecord;
import app.resids.ColorIds;
import app.res.value.LayoutRes;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.BookmarkDatabase;
import app.task.TaskScheduler;
import app.text.ClipboardHelper;
import app.util.DelayedExecutor;
import app.util.KeyboardUtils;
import app.util.ToastUtil;
import util.ViewUtils;

/**
 * Never instantiated; it only groups static helpers and the callback interface.
 */
public abstract class BrowserDialogs {
    /**
     * Uptime in milliseconds when the role request screen was last launched, so other code can
     * tell how long ago the request started; it stays 0 until a request is made.
     */
    public static long roleRequestTime;

    /**
     * The background is filled with color and rounded on all four corners by setCornerRadius,
     * whatever the flags say; only the ripple mask follows the per-corner flags, so the flags
     * decide which corners clip the touch ripple.
     */
    public static Drawable createRoundedRipple(int color, int rippleColor, float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(color);
        // Radii come in (x, y) pairs: top-left, top-right, bottom-right, bottom-left
        float[] radii = new float[8];
        // Example: topLeft and topRight set with radius r gives {r, r, r, r, 0, 0, 0, 0}, a mask
        // rounded only at the top.
        if (topLeft) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if (topRight) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if (bottomRight) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if (bottomLeft) {
            radii[6] = radius;
            radii[7] = radius;
        }
        // No inset and no inner radii, so the mask is one solid rounded rectangle.
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable mask = new ShapeDrawable(shape);
        // The mask limits where the ripple is drawn, and the GradientDrawable is what shows when
        // the row is idle.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), background, mask);
    }

    public static int getThemeColorRes() {
        // Picks the night or day colour resource from the theme manager's current mode, read on
        // each call so a theme switch takes effect on the next dialog.
        return ThemeManager.getInstance().isNightMode() ? ColorIds.THEME_COLOR_NIGHT : ColorIds.THEME_COLOR_DAY;
    }

    /**
     * Shorthand used for the last row of a popup list. It forwards fixed colour arguments with
     * only the two bottom corner flags set.
     */
    public static Drawable createBottomRoundedRipple(int color) {
        return createRoundedRipple(0, -2134061876, color, false, false, true, true);
    }

    /**
     * All corner flags are false and the radius is zero, so the mask is a plain rectangle.
     */
    public static Drawable createPlainRipple(int color) {
        return createRoundedRipple(0, -2134061876, 0.0f, false, false, false, false);
    }

    /**
     * All four corner flags set, for a row that stands alone.
     */
    public static Drawable createAllRoundedRipple(int color) {
        return createRoundedRipple(0, -2134061876, color, true, true, true, true);
    }

    /**
     * Only the two top corner flags set, for the first row of a list.
     */
    public static Drawable createTopRoundedRipple(int color) {
        return createRoundedRipple(0, -2134061876, color, true, true, false, false);
    }

    /** Background of the popup menus: the theme's dialog colour. */
    public static int getPopupBackgroundRes() {
        // Shares the theme colour resource, so popups follow night mode the same way dialogs do.
        return getThemeColorRes();
    }

    /** Row backgrounds of a popup list: the first, a middle, the last and a lone row. */
    public static Drawable topItemBackground(int radius) {
        // Each row helper forwards to the matching ripple builder, so the shape of a popup row is
        // decided in one place.
        return createTopRoundedRipple(radius);
    }

    public static Drawable middleItemBackground(int radius) {
        return createPlainRipple(radius);
    }

    public static Drawable bottomItemBackground(int radius) {
        return createBottomRoundedRipple(radius);
    }

    public static Drawable singleItemBackground(int radius) {
        return createAllRoundedRipple(radius);
    }

    /**
     * Returns true only when the role request screen was launched. It returns false below API 29,
     * where RoleManager does not exist, and when the role is unavailable or already held, so
     * callers can fall back to another prompt.
     */
    public static boolean requestDefaultBrowserRole(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable("android.app.role.BROWSER") && !roleManager.isRoleHeld("android.app.role.BROWSER")) {
                Intent intent = roleManager.createRequestRoleIntent("android.app.role.BROWSER");
                // Stamped just before the launch so the stored time marks the moment the request
                // started.
                roleRequestTime = SystemClock.uptimeMillis();
                // Request code 301 is what the activity's onActivityResult receives when the role
                // screen closes.
                activity.startActivityForResult(intent, 301);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Reports only whether the device offers the browser role at all, not whether this app holds
     * it; it is false below API 29.
     */
    public static boolean isBrowserRoleAvailable(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            return roleManager.isRoleAvailable("android.app.role.BROWSER");
        }
        return false;
    }

    /**
     * Asks for a name and inserts a new entry into the folder at the top of the fragment's back
     * stack. The text field is focused at once and the keyboard opens 200 ms later, giving the
     * dialog time to attach its window.
     */
    public static void showAddBookmarkDialog(final Activity activity, final BaseTabFragment fragment, String title) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.ADD_BOOKMARK_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.EDIT_NAME_DIALOG, null);
        final EditText editText = (EditText) builder.view.findViewById(ViewIds.NAME_INPUT);
        ViewUtils.applyCursorTint(editText, TintDrawables.createFocusedDrawable(activity.getResources()));
        // A null or empty title leaves the field blank; otherwise the suggested title is
        // preselected by select-all-on-focus so typing replaces it.
        if (title != null && !TextUtils.isEmpty(title)) {
            editText.setText(title);
        }
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        TaskScheduler.postDelayed("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200L);
        // Hides the keyboard on every way the dialog can close, including back and touch outside.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A whitespace-only name counts as empty: the dialog shows a toast and stays open,
                // because dismiss is only called after this check.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_NAME);
                    return;
                }
                dialog.dismiss();
                BookmarkItem bookmark = new BookmarkItem();
                bookmark.setTitle(name);
                // The URL field receives the current time in milliseconds as text rather than a
                // web address.
                bookmark.setUrl(String.valueOf(System.currentTimeMillis()));
                // Position 1 marks the entries that the rename dialog compares for duplicate names
                // among siblings.
                bookmark.setPosition(1);
                // Expects the back stack to hold at least one Integer entry; its top is the parent
                // id of the current folder.
                bookmark.setParentId((Integer) BaseTabFragment.backStack.peek());
                bookmark.setUpdateTime(System.currentTimeMillis());
                bookmark.setCreateTime(System.currentTimeMillis());
                // Depth is the stack size minus one, so a stack holding only the root entry gives
                // level 0.
                bookmark.setFolderLevel(BaseTabFragment.backStack.size() - 1);
                // The result of the insert is shown as a toast, and the list is reloaded whatever
                // that result is.
                ToastUtil.showToast(activity, BookmarkDatabase.getInstance().insertBookmarkUnique(bookmark));
                fragment.reloadData();
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
    }

    /**
     * A plain yes or no dialog with message text. Confirm and cancel each dismiss the dialog
     * before notifying the callback, and closing by any route also reports onDismiss.
     */
    public static void showConfirmDialog(final Activity activity, final DialogCallback callback, String message) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.CONFIRM_TITLE);
        builder.message = message;
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        DialogHelper.display(activity, builder);
    }

    /**
     * Asks for a file name and stores the page offline through OfflineWebStore. It does nothing
     * when no WebView is given.
     */
    public static void showSaveWebPageDialog(final Activity activity, final CustomWebView webView) {
        if (webView == null) {
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.SAVE_PAGE_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.SAVE_PAGE_NEGATIVE);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.FILE_NAME_DIALOG, null);
        final AppCompatEditText editText = (AppCompatEditText) builder.view.findViewById(ViewIds.FILE_NAME_INPUT);
        // Caps names at 80 characters. The second filter rejects inserted text that matches
        // exactly one character of the bracketed set, showing the set in a toast; returning an
        // empty string drops the insert, and null keeps it unchanged.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(80),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // matches() tests the whole inserted chunk, so a single typed character
                        // from the set is rejected.
                        Matcher matcher = Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString());
                        if (matcher.matches()) {
                            ToastUtil.showToastText(activity, String.format(activity.getString(StringRes.ILLEGAL_CHARS_TIP), "[\\/:*?\".<>|]"));
                            return "";
                        }
                        return null;
                    }
                }
        });
        ViewUtils.applyCursorTint(editText, TintDrawables.createFocusedDrawable(activity.getResources()));
        // Prefills with the page title and puts the cursor at the end, so the user can append to
        // it rather than replace it.
        editText.setText(webView.getTitle());
        editText.setSelection(editText.length());
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The helper may return null, hence the null check before trim; an empty result
                // leaves the dialog open with a toast.
                String name = ClipboardHelper.getText(editText);
                if (name != null) {
                    name = name.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_FILE_NAME);
                    return;
                }
                dialog.dismiss();
                // If a download record already exists for this page URL, the user must confirm
                // before the record is removed and the page saved again; otherwise the page is
                // saved at once.
                DownloadRecord task = DownloadManager2.getInstance().findTask(webView.getUrl());
                if (task != null) {
                    showConfirmSaveDialog(activity, webView, name, task);
                    return;
                }
                OfflineWebStore.getInstance().savePage(webView, name);
                ToastUtil.showToastText(activity, activity.getResources().getString(StringRes.SAVE_SUCCESS));
            }
        };
        // No view is passed here, unlike the other dialogs, so the helper must hide the keyboard
        // from the activity alone.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
    }

    /**
     * Edits both the title and the URL of an existing bookmark in place and writes it back to the
     * database. Both fields must be non-empty after trimming, and they are checked title first.
     */
    public static void showEditBookmarkDialog(final Activity activity, final BaseTabFragment fragment, final BookmarkItem bookmark, final DialogCallback callback) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.EDIT_BOOKMARK_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.EDIT_BOOKMARK_DIALOG, null);
        final EditText title = (EditText) builder.view.findViewById(ViewIds.TITLE_INPUT);
        final EditText url = (EditText) builder.view.findViewById(ViewIds.URL_INPUT);
        ViewUtils.applyCursorTint(title, TintDrawables.createFocusedDrawable(activity.getResources()));
        ViewUtils.applyCursorTint(url, TintDrawables.createFocusedDrawable(activity.getResources()));
        title.setText(bookmark.getTitle());
        url.setText(bookmark.getUrl());
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String txt = title.getText().toString().trim();
                if (TextUtils.isEmpty(txt)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_NAME);
                    return;
                }
                String temp_url = url.getText().toString().trim();
                if (TextUtils.isEmpty(temp_url)) {
                    ToastUtil.showToast(activity, StringRes.URL_EMPTY);
                    return;
                }
                // Dismissed only after both checks pass, so a missing title or URL keeps the
                // user's input on screen.
                dialog.dismiss();
                bookmark.setTitle(txt);
                bookmark.setUrl(temp_url);
                BookmarkDatabase.getInstance().updateBookmark(bookmark);
                // The reload is posted to the UI thread so the fragment's list is refreshed on the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.reloadData();
                    }
                });
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
        // The keyboard is opened 200 ms after the dialog is shown, through a different scheduler
        // than the other dialogs, so the dialog's window exists when focus is requested.
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(title, activity);
            }
        }, 200L);
    }

    /**
     * Renames a bookmark after checking that no sibling with position 1 under the same parent
     * already has the new name.
     */
    public static void showRenameBookmarkDialog(final Activity activity, final BaseTabFragment fragment, final BookmarkItem bookmark, final DialogCallback callback) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.RENAME_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.EDIT_NAME_DIALOG, null);
        final EditText title = (EditText) builder.view.findViewById(ViewIds.NAME_INPUT);
        ViewUtils.applyCursorTint(title, TintDrawables.createFocusedDrawable(activity.getResources()));
        title.setText(bookmark.getTitle());
        title.requestFocus();
        TaskScheduler.postDelayed("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(title, activity);
            }
        }, 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(title, activity);
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = title.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_NAME);
                    return;
                }
                // An unchanged name just closes the dialog: no database write, no reload and no
                // onConfirm, though the dismiss listener still reports onDismiss.
                if (bookmark.getTitle().equals(name)) {
                    dialog.dismiss();
                    return;
                }
                // Siblings come from the same parent id. Only entries with position 1 are
                // compared, so a clash with another kind of entry is not blocked.
                for (BookmarkItem item : (List<BookmarkItem>) BookmarkDatabase.getInstance().getChildren(bookmark.getParentId())) {
                    if (item.getPosition() == 1 && item.getTitle().equals(name)) {
                        // On a clash the dialog stays open with the user's text so they can pick
                        // another name.
                        ToastUtil.showToast(activity, StringRes.NAME_EXISTS);
                        return;
                    }
                }
                dialog.dismiss();
                bookmark.setTitle(name);
                // Writes through the notifying update, unlike the edit dialog, which uses plain
                // updateBookmark.
                BookmarkDatabase.getInstance().updateBookmarkAndNotify(bookmark);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.reloadData();
                    }
                });
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
    }

    /**
     * Renames a download while keeping its extension: the user edits only the base name, and the
     * original suffix is added back on confirm.
     */
    public static void showRenameDownloadDialog(final Activity activity, final DownloadRecord task, final DialogCallback callback) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.RENAME_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.FILE_NAME_DIALOG, null);
        final AppCompatEditText editText = (AppCompatEditText) builder.view.findViewById(ViewIds.FILE_NAME_INPUT);
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(80),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher matcher = Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString());
                        if (matcher.matches()) {
                            ToastUtil.showToastText(activity, String.format(activity.getString(StringRes.ILLEGAL_CHARS_TIP), "[\\/:*?\".<>|]"));
                            return "";
                        }
                        return null;
                    }
                }
        });
        ViewUtils.applyCursorTint(editText, TintDrawables.createFocusedDrawable(activity.getResources()));
        String filename = task.fileName;
        // Splits at the last dot. For example, "report.pdf" gives name "report" and ext ".pdf",
        // "a.tar.gz" gives "a.tar" and ".gz", and "archive" gives "archive" with an empty ext.
        int lastDot = filename.lastIndexOf(".");
        String name = filename.substring(0, lastDot == -1 ? filename.length() : lastDot);
        final String ext = lastDot == -1 ? "" : task.fileName.substring(lastDot);
        editText.setText(name);
        // Selects the whole base name so typing replaces it, while the hidden extension stays
        // untouched.
        editText.setSelection(0, editText.length());
        TaskScheduler.postDelayed("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ClipboardHelper.getText(editText);
                if (name != null) {
                    name = name.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_FILE_NAME);
                    return;
                }
                // The new full name is the trimmed base plus the saved extension. An extension
                // typed by the user is not removed, so "x.pdf" becomes "x.pdf.pdf" for a PDF.
                String name2 = name + ext;
                dialog.dismiss();
                // The old path is kept before the rename, because renameTask may update
                // task.filePath and the media scan needs both paths.
                String oldPath = task.filePath;
                int result = DownloadDao.renameTask(task, name2);
                // -2 means the rename failed, and -1 means the name is taken, which reopens this
                // dialog for the same task. Any other value is treated as success with no toast.
                switch (result) {
                    case -2:
                        ToastUtil.showToast(activity, StringRes.RENAME_FAILED);
                        break;
                    case -1:
                        ToastUtil.showToast(activity, StringRes.NAME_EXISTS);
                        showRenameDownloadDialog(activity, task, callback);
                        break;
                }
                // The callback's onConfirm runs after every result code, including the two error
                // codes.
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                    // The old and new paths are rescanned only on API 28 and below, and only when
                    // a callback was given.
                    if (Build.VERSION.SDK_INT <= 28) {
                        DownloadManager2.getInstance().scanFile(oldPath, task.filePath);
                    }
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
    }

    /**
     * Renames a file in the same directory; the user edits the base name and the new file always
     * gets the ".mht" extension.
     */
    public static void showRenameFileDialog(final Activity activity, final File file, final DialogCallback callback) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.RENAME_TITLE);
        builder.positiveText = activity.getString(StringRes.CONFIRM);
        builder.negativeText = activity.getString(StringRes.CANCEL);
        builder.view = activity.getLayoutInflater().inflate(LayoutRes.FILE_NAME_DIALOG, null);
        final AppCompatEditText editText = (AppCompatEditText) builder.view.findViewById(ViewIds.FILE_NAME_INPUT);
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(80),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher matcher = Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString());
                        if (matcher.matches()) {
                            ToastUtil.showToastText(activity, String.format(activity.getString(StringRes.ILLEGAL_CHARS_TIP), "[\\/:*?\".<>|]"));
                            return "";
                        }
                        return null;
                    }
                }
        });
        ViewUtils.applyCursorTint(editText, TintDrawables.createFocusedDrawable(activity.getResources()));
        int lastDot = file.getName().lastIndexOf(".");
        // The field is prefilled with the name up to its last dot, or the whole name when there is
        // no dot.
        editText.setText(file.getName().substring(0, lastDot == -1 ? file.getName().length() : lastDot));
        editText.setSelection(0, editText.length());
        TaskScheduler.postDelayed("OpenKeyboard", new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ClipboardHelper.getText(editText);
                if (name != null) {
                    name = name.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.EMPTY_FILE_NAME);
                    return;
                }
                dialog.dismiss();
                // The new file sits in the same parent directory. Example: "page.mht" renamed to
                // "notes" becomes "notes.mht".
                File newFile = new File(file.getParentFile(), name + ".mht");
                // An existing target shows a toast and opens a fresh copy of this dialog for the
                // original file, since this one has already been dismissed.
                if (newFile.exists()) {
                    ToastUtil.showToast(activity, StringRes.NAME_EXISTS);
                    showRenameFileDialog(activity, file, callback);
                    return;
                }
                // renameTo reports failure by returning false rather than throwing, so this is the
                // only failure signal; onConfirm still follows.
                if (!file.renameTo(newFile)) {
                    ToastUtil.showToast(activity, StringRes.RENAME_FAILED);
                }
                DialogCallback dialogCallback = callback;
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.view);
        DialogHelper.display(activity, builder);
    }

    /**
     * Shown when the page being saved already has a download record. Confirming removes that
     * record first, then saves the page under the chosen name and reports success.
     */
    private static void showConfirmSaveDialog(final Activity activity, final WebView webView, final String filename, final DownloadRecord task) {
        DialogHelper.DialogBuilder builder = DownloadHandler.buildConfirmDialog(activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager2.getInstance().removeTask(task);
                OfflineWebStore.getInstance().savePage(webView, filename);
                ToastUtil.showToastText(activity, activity.getResources().getString(StringRes.SAVE_SUCCESS));
                dialog.dismiss();
            }
        };
        // Built and shown directly rather than through DialogHelper.display, starting from the
        // download handler's confirm template so its texts and negative action are reused.
        DialogHelper dialog = new DialogHelper(activity, builder);
        dialog.show();
    }

    /**
     * Nags the user to make this app the default browser, at most on set app-open counts, and only
     * on API 24 and above.
     */
    public static void promptSetDefaultBrowser(Activity activity) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Does nothing when this package already is the default browser.
            if (activity.getPackageName().equals(BrowserUtils2.getDefaultBrowserPackage(activity))) {
                return;
            }
            // The open count is stored by other code, and the enable flag starts as true until the
            // first prompt.
            int count = AppPreferences.getInstance().getInt("key_open_app_count", 0);
            boolean show_time = AppPreferences.getInstance().getBoolean("key_set_default_browser_enable", true);
            // While the flag is true, any count of 2 or more prompts. Once it is false, only
            // counts 4 and 6 prompt. Example: a first prompt at count 2 clears the flag, count 3
            // is skipped, and counts 4 and 6 prompt again.
            if (show_time) {
                if (count < 2) {
                    return;
                }
            } else if (count != 4 && count != 6) {
                return;
            }
            // Prefers the system role screen. When it can't be launched (below API 29, role
            // unavailable or already held), the app's own default-apps dialog is shown instead;
            // either way the flag is cleared.
            if (requestDefaultBrowserRole(activity)) {
                AppPreferences.getInstance().putBoolean2("key_set_default_browser_enable", false);
            } else {
                new DefaultAppsDialog(activity).show();
                AppPreferences.getInstance().putBoolean2("key_set_default_browser_enable", false);
            }
        }
    }

    /**
     * Outcome hooks for the dialogs above. onConfirm and onCancel follow the matching button, and
     * onDismiss follows any close, including button presses.
     */
    public interface DialogCallback {
        void onCancel();

        void onConfirm();

        void onDismiss();
    }
}
