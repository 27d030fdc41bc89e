/*
 * Adds browser shortcuts to the launcher: a fixed set of four dynamic app shortcuts, and pinned
 * home-screen shortcuts for the current web page. addHomeShortcut checks permission 16 through
 * PermissionManager. It then either shows PermissionDialog, or fetches the page icon and opens
 * showShortcutDialog. That dialog lets the user edit the title, then hands it to pinWebShortcut on
 * API 26 and later, or to sendShortcutBroadcast on older releases. App shortcuts open
 * WelcomeActivity with an action naming the task; web shortcuts open MainActivity with the page
 * URL in the extra web_browser_shortcut.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import net.fast.web.browser.R;

import com.android.webviewlib.CustomWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import app.browser.ui.AppState;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import dialog.DialogHelper;
import permission.PermissionManager;
import permission.PermissionStatus;
import thumbnail.SiteIcons;
import util.AppConfig;
import app.util.ListUtils;
import app.util.ToastUtil;
import util.ViewUtils;

public abstract class ShortcutUtil {

    /**
     * Runs only on API 25 (N_MR1) and later, so older releases get no dynamic shortcuts. Any
     * exception from the shortcut manager is logged and the method returns, leaving the manager in
     * whatever state it reached.
     */
    public static void createAppShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(context);
                if (ListUtils.size(shortcuts) > 0) {
                    // Existing dynamic shortcuts are removed first, so the four below are
                    // published as a fresh set rather than added beside earlier ones.
                    ShortcutManagerCompat.removeAllDynamicShortcuts(context);
                }
                // The capacity matches the four shortcuts built below.
                List<ShortcutInfoCompat> list = new ArrayList<>(4);
                // Each shortcut opens WelcomeActivity with its own action and HideEnterAd set to
                // true; the short and long labels use the same string.
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_search")
                        .setIcon(IconCompat.createWithResource(context, DrawableIds.ic_shortcut_search))
                        .setShortLabel(context.getString(StringRes.search))
                        .setLongLabel(context.getString(StringRes.search))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_SEARCH")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_tab")
                        .setIcon(IconCompat.createWithResource(context, DrawableIds.ic_shortcut_new_tab))
                        .setShortLabel(context.getString(StringRes.new_tab))
                        .setLongLabel(context.getString(StringRes.new_tab))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_TAB_ADD")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_secret_tab")
                        .setIcon(IconCompat.createWithResource(context, DrawableIds.ic_shortcut_secret_tab))
                        .setShortLabel(context.getString(StringRes.new_secret_tab))
                        .setLongLabel(context.getString(StringRes.new_secret_tab))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_SECRET_TAB_ADD")
                                .putExtra("HideEnterAd", true))
                        .build());
                list.add(new ShortcutInfoCompat.Builder(context, "shortcut_bookmark")
                        .setIcon(IconCompat.createWithResource(context, DrawableIds.ic_shortcut_bookmark))
                        .setShortLabel(context.getString(StringRes.bookmarks))
                        .setLongLabel(context.getString(StringRes.bookmarks))
                        .setIntent(new Intent(context, WelcomeActivity.class)
                                .setAction("com.prisario.music.ACTION_BOOKMARK")
                                .putExtra("HideEnterAd", true))
                        .build());
                // Publishes all four in one call.
                ShortcutManagerCompat.addDynamicShortcuts(context, list);
            } catch (Exception e) {
                AppConfig.logError("ShortcutUtil", e);
            }
        }
    }

    /**
     * Does nothing without a web view. The status from permission check 16 decides the route:
     * status 1 always leads to PermissionDialog. Status 2 leads there only while
     * KEY_SHOW_SHORTCUT_PERMISSION is true, which is its default. Otherwise, as with any other
     * status, it goes to the shortcut dialog.
     */
    public static void addHomeShortcut(final MainActivity activity, final CustomWebView webView) {
        if (webView == null) {
            return;
        }
        PermissionManager manager = PermissionManager.getInstance();
        PermissionStatus status = manager.checkPermission(activity, 16);
        if (status.getStatus() != 1) {
            if (status.getStatus() != 2
                    || !AppPreferences.getInstance().getBoolean(AppPreferences.KEY_SHOW_SHORTCUT_PERMISSION, true)) {
                // On API 26 and later, the page's site icon is loaded as a bitmap. Success and
                // failure both open the dialog, failure with the ic_site_default bitmap, so the
                // user always gets one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            showShortcutDialog(activity, resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            showShortcutDialog(activity, BitmapFactory.decodeResource(activity.getResources(), DrawableIds.ic_site_default));
                        }

                        // Nothing to release: this target keeps no reference to the delivered
                        // bitmap.
                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    };

                    Glide.with(activity)
                            .asBitmap()
                            .load(SiteIcons.resolveIconUrl("", webView.getUrl()))
                            .placeholder(DrawableIds.ic_site_default)
                            .error(DrawableIds.ic_site_default)
                            .into(target);
                } else {
                    // Below API 26, the dialog gets the fixed ic_web_shortcut image instead of a
                    // site icon.
                    showShortcutDialog(activity, BitmapFactory.decodeResource(activity.getResources(), DrawableIds.ic_web_shortcut));
                }
                // Returning here keeps PermissionDialog from also being shown once the shortcut
                // route has started.
                return;
            }
        }
        PermissionDialog.show(activity, manager, status);
    }

    /**
     * Needs a web view with a URL, and context must be a MainActivity because it is cast to post
     * the work on the UI thread; a failed cast is caught and printed only in debug mode. When this
     * is called off the UI thread, run executes later, so exceptions inside it fall outside this
     * try.
     */
    public static void pinWebShortcut(final Context context, final CustomWebView webView, final String title, final Bitmap icon) {
        if (webView != null && webView.getUrl() != null) {
            try {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String shortcutTitle = title;
                        // Labels are cut to the first 10 characters: "Example Domain Page" becomes
                        // "Example Do".
                        if (title.length() > 10) {
                            shortcutTitle = title.substring(0, 10);
                        }
                        Intent shortcutIntent = new Intent(context, MainActivity.class);
                        shortcutIntent.setAction(Intent.ACTION_VIEW);
                        shortcutIntent.putExtra("HideEnterAd", true);
                        shortcutIntent.putExtra("web_browser_shortcut", webView.getUrl());
                        IconCompat iconCompat = IconCompat.createWithBitmap(icon);
                        // The page URL doubles as the shortcut id, so pinning the same URL again
                        // reuses that id.
                        ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(context, webView.getUrl())
                                .setIcon(iconCompat)
                                .setShortLabel(shortcutTitle)
                                .setLongLabel(shortcutTitle)
                                .setIntent(shortcutIntent)
                                .build();
                        // A false result from requestPinShortcut is reported to the user with a
                        // failure toast.
                        if (!ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, null)) {
                            ToastUtil.showToast(context, StringRes.add_shortcut_failed);
                        }
                    }
                });
            } catch (Exception e) {
                if (AppConfig.debugMode)
                    e.printStackTrace();
            }
        }
    }

    /**
     * Route for releases below API 26: sends the launcher INSTALL_SHORTCUT broadcast with the
     * ic_web_shortcut resource as its icon, so the bitmap shown in the dialog is not used here.
     * The title is cut to 10 characters, as in pinWebShortcut. A null title or web view throws
     * inside the try, and the exception is printed only in debug mode.
     */
    public static void sendShortcutBroadcast(Context context, CustomWebView webView, String title) {
        try {
            if (title.length() > 10) {
                title = title.substring(0, 10);
            }
            Intent shortcutIntent = new Intent(context, MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.putExtra("web_browser_shortcut", webView.getUrl());
            Intent broadcastIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // duplicate set to true asks the launcher to allow a shortcut whose name already
            // exists.
            broadcastIntent.putExtra("duplicate", true);
            broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, DrawableIds.ic_web_shortcut));
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            if (AppConfig.debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Shows the title-and-icon dialog for AppState's current web view, which is read here rather
     * than passed in. If there is no such view or its URL is empty, no dialog appears. The title
     * field starts with the page title, and the icon view shows the given bitmap.
     */
    public static void showShortcutDialog(final MainActivity activity, final Bitmap icon) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.add_to_home_screen);
        builder.positiveText = activity.getString(StringRes.confirm);
        builder.negativeText = activity.getString(StringRes.cancel);
        builder.customView = activity.getLayoutInflater().inflate(LayoutIds.dialogShortcut, null);
        final EditText input = builder.customView.findViewById(ViewIds.edit_text);
        final CustomWebView webView = AppState.getInstance().getCurrentWebView();
        final AppCompatImageView appCompatImageView = builder.customView.findViewById(ViewIds.icon);
        ViewUtils.setCursorDrawable(input, TintDrawables.createFocusedDrawable(activity.getResources()));
        input.clearFocus();
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            input.setText(webView.getTitle());
            appCompatImageView.setImageBitmap(icon);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String title = input.getText().toString().trim();
                    // A title that is empty after trimming shows an error toast and returns before
                    // dismiss is called.
                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.showErrorToast(activity, StringRes.input_empty);
                        return;
                    }
                    dialog.dismiss();
                    // Same API 26 split as in addHomeShortcut: a pin request on 26 and later, the
                    // broadcast below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pinWebShortcut(activity, webView, title, icon);
                    } else {
                        sendShortcutBroadcast(activity, webView, title);
                    }
                }
            };
            // Theme colours are applied to the inflated view before the dialog is shown.
            ThemeManager.getInstance().applyTheme(builder.customView);
            DialogHelper.show(activity, builder);
        }
    }

    /**
     * Asks the user to allow home screen shortcuts in the system settings. When the system does
     * not tell the permission's state, the user may have allowed it already, so instead of
     * cancelling the dialog offers to stop reminding; addHomeShortcut then goes straight to the
     * shortcut dialog.
     */
    private static final class PermissionDialog {

        static void show(final Activity activity, final PermissionManager manager, PermissionStatus status) {
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = activity.getString(R.string.permission_required);
            builder.message = activity.getString(R.string.shortcut_permission_message);
            builder.positiveText = activity.getString(R.string.permission_settings);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Dismisses first, then opens the settings screen through the same
                    // PermissionManager that produced the status.
                    manager.openSettings(activity);
                }
            };
            if (status.getStatus() == PermissionStatus.UNKNOWN) {
                // Only for PermissionStatus.UNKNOWN; other statuses get a plain cancel button with
                // no listener.
                builder.negativeText = activity.getString(R.string.shortcut_permission_stop_reminding);
                builder.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Writes false to the key that addHomeShortcut reads with a default of
                        // true; from then on, status 2 no longer brings this dialog up.
                        AppPreferences.getInstance().putBoolean(AppPreferences.KEY_SHOW_SHORTCUT_PERMISSION, false);
                    }
                };
            } else {
                builder.negativeText = activity.getString(R.string.cancel);
            }
            DialogHelper.show(activity, builder);
        }
    }
}
