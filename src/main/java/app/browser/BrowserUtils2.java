/*
 * Static helpers for the browser's UI and file handling. They cover a long-press menu for
 * home-page shortcut cards, themed dialogs and pill-shaped buttons, share and open intents for
 * saved files, screenshot saving, and a cleanup routine run on exit. The theme helpers query the
 * ThemeManager singleton on every call rather than caching, so a mode switch shows up on the next
 * call. Dialogs are set up by createDialogBuilder and shown through DialogHelper. The same night
 * and day colour pairs are repeated in the dialog builder and in the text-style helpers.
 * Screenshots can be registered as finished download records, whose stored folder path and URI
 * createOpenIntentWithType later reads to build a URI.
 */
package app.browser;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.browser.ui.AppState;
import org.greenrobot.eventbus.EventBus;
import app.data.BrowserDatabase;
import dialog.DialogHelper;
import app.dialog2.ItemPopupMenu;
import app.document.SafResult;
import app.download.DownloadManager2;
import app.config.DownloadConfig;
import app.event.DownloadEvent;
import app.home.HomePageView;
import app.list.HomeCardAdapter;
import app.media.MediaFileWriter;
import app.mode.StorageMode;
import app.model.DownloadRecord;
import app.prefs.HomePrefs;
import app.resids.ColorIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import common.AppSettings;
import app.storage.SafUtils;
import app.store.BookmarkDatabase;
import app.store.PrefsManager;
import task.TaskRunner;
import util.AppConfig;
import app.util.DensityUtils;
import app.util.ShapeUtils;
import app.util.StatusBarUtils;
import util.StorageUtils;
import app.util.ToastUtil;
import util.VersionUtils;
import util.ViewUtils;
import homepage.HomePageItem;

/**
 * Only static members, and the class is abstract, so it is used without creating instances.
 */
public abstract class BrowserUtils2 {

    /**
     * Builds a five-entry popup for the card at position. The selected index maps by order to
     * stringIds, so reordering that array changes which action each entry runs. The item is looked
     * up again when an entry is chosen, so position must still point at the same card then.
     */
    public static void showItemMenu(final HomePageView homeView, HomeCardAdapter.ItemCardHolder itemCardHolder, final int position) {
        int[] stringIds = new int[]{StringRes.openCurrentTab, StringRes.openNewTab, StringRes.deleteTitle, StringRes.editItems, StringRes.changeImage};
        ItemPopupMenu itemPopupMenu = new ItemPopupMenu(homeView.activity, stringIds);
        itemPopupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
            @Override
            public void onDismiss() {

            }
        });
        itemPopupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
            @Override
            public void onItemSelected(int itemIndex) {
                // Set on the shared view field before the switch, for every branch. Case 0 reads
                // it back, and searchWithKeyword receives no URL argument of its own.
                homeView.keyword = ((HomePageItem) homeView.adapter.getItem(position)).getUrl();
                switch (itemIndex) {
                    case 0: // Open Current Tab
                        homeView.activity.openUrl(homeView.keyword);
                        break;

                    case 1: // New Tab (searchWithKeyword's argument is isIncognito)
                        homeView.searchWithKeyword(false);
                        break;

                    case 2: // Delete
                        // Captured as a final local so the delayed confirm callback deletes this
                        // item even if the list shifts before the user confirms.
                        final HomePageItem deletedItem = (HomePageItem) homeView.adapter.getItem(position);
                        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(homeView.activity);
                        builder.title = homeView.activity.getString(StringRes.deleteTitle);
                        builder.message = String.format(homeView.activity.getString(StringRes.deleteMessage), deletedItem.getTitle());
                        builder.positiveText = homeView.activity.getString(StringRes.okText);
                        builder.negativeText = homeView.activity.getString(StringRes.cancelText);
                        builder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The database delete runs on a background task while the adapter
                                // drops the item at once on the UI thread. The card therefore
                                // vanishes before the row is gone, and a failed delete is never
                                // reported back.
                                TaskRunner.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BrowserDatabase.getInstance().deleteHomePage(deletedItem);
                                    }
                                });
                                homeView.adapter.removeItem(deletedItem);
                                homeView.adapter.notifyDataSetChanged();
                            }
                        };
                        DialogHelper.show(homeView.activity, builder);
                        break;

                    case 3: // Edit
                        Intent editIntent = new Intent(homeView.activity, HomeItemEditActivity.class);
                        // The editor is started with no item extra. The edited flag is set right
                        // after the start call, whatever the editor later returns.
                        homeView.activity.startActivityForResult(editIntent, 205);
                        HomePrefs.setHomeItemEdited(true);
                        break;

                    case 4: // Change Image
                        // The card is parked in pendingItem before the picker opens, since
                        // openImagePicker receives no item.
                        homeView.pendingItem = (HomePageItem) homeView.adapter.getItem(position);
                        homeView.activity.openImagePicker();
                        break;
                }
            }
        });
        View itemView = itemCardHolder.itemView;
        // Anchors the popup 40dp in from the card's bottom-right corner, as computed by
        // getPopupLocation.
        itemPopupMenu.showAtOffset(itemView, getPopupLocation(homeView.activity, itemView));
    }

    /**
     * Sends the image through ACTION_SEND. On API 24 and above the file is wrapped in a content
     * URI from the app's FileProvider, with read and write grants. Below that it falls back to a
     * raw file URI. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser.
     */
    public static void shareImage(Context context, String imagePath) {
        File file = new File(imagePath);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // FileProvider.getUriForFile throws when the path lies outside the provider's
            // configured roots. This call sits before the try, so that exception reaches the
            // caller.
            uri = FileProvider.getUriForFile(context, context.getString(StringRes.fileProviderAuthority), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri == null ? Uri.fromFile(file) : uri);
        intent.setType("image/*");
        try {
            // Any failure to start, such as no app handling the share, is swallowed silently.
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Launches the platform speech recognizer with a free-form language model. The result goes to
     * the fragment's onActivityResult when a fragment is given, otherwise to the activity's, under
     * requestCode.
     */
    public static void startVoiceSearch(final Activity activity, int requestCode, Fragment fragment) {
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.PROMPT", activity.getString(StringRes.voiceSearchPrompt));
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            DialogHelper.DialogBuilder builder = createDialogBuilder(activity);
            builder.title = activity.getString(StringRes.voiceNotAvailable);
            builder.message = activity.getString(StringRes.voiceInstallMessage);
            builder.positiveText = activity.getString(StringRes.installText);
            builder.negativeText = activity.getString(StringRes.okText);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                    Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(installIntent);
                }
            };
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogHelper.show(activity, builder);
        }
    }

    /** Request 204 is the home page's voice search; MainActivity opens the first result. */
    public static void startToolbarAction(Activity activity, int requestCode, Fragment fragment) {
        startVoiceSearch(activity, requestCode, fragment);
    }

    /**
     * Pre-fills a DialogBuilder for the current mode. The alpha bytes give the tints: 0x99 is
     * 153/255, about 60%, and 0x4d is 77/255, about 30%. So night-mode positive text is 60% white
     * and secondary text 30% white, while day-mode secondary text is 60% black. The dialog is
     * cancelable both by back and by touching outside.
     */
    public static DialogHelper.DialogBuilder createDialogBuilder(Activity activity) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        builder.background = ContextCompat.getDrawable(activity, getBackgroundColorRes());
        builder.cancelable = true;
        builder.positiveTextColor = nightMode ? 0x99ffffff : 0xffffffff;
        int secondaryTextColor;
        if (nightMode) {
            secondaryTextColor = 0x4dffffff;
        } else {
            secondaryTextColor = 0x99000000;
        }
        builder.negativeTextColor = secondaryTextColor;
        builder.neutralTextColor = secondaryTextColor;
        builder.messageTextColor = builder.titleTextColor = ThemeManager.getInstance().getDialogTextColor();
        builder.layoutRes = LayoutIds.dialogFrame;
        builder.cancelOnTouchOutside = true;
        // Fill 0x33 is 20% white at night and 0x26 is about 15% black by day. The button
        // background is 0x1a white (about 10%) at night and opaque light grey by day.
        // createTextBackground repeats these same values.
        int fillColor;
        if (nightMode) {
            fillColor = 0x33ffffff;
        } else {
            fillColor = 0x26000000;
        }
        int backgroundColor;
        if (nightMode) {
            backgroundColor = 0x1affffff;
        } else {
            backgroundColor = 0xfff0f0f0;
        }
        // All three buttons get the same very large corner radius, far above any button's
        // half-height, which gives pill-shaped ends. The positive button is filled with the accent
        // colour.
        builder.positiveBackground = ShapeUtils.createRoundedBackground(ThemeManager.getInstance().getAccentColor(), 0x33ffffff, 1000.0f);
        builder.negativeBackground = ShapeUtils.createRoundedBackground(backgroundColor, fillColor, 1000.0f);
        builder.neutralBackground = ShapeUtils.createRoundedBackground(backgroundColor, fillColor, 1000.0f);
        builder.dimAmount = 0.5f;
        return builder;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
     * 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, and 10dp at density 2.625 gives 26.25 + 0.5
     * = 26.75, so 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns free bytes on primary external storage, or a negative code. The codes are -2 while
     * media is being checked, -1 when not mounted (read-only mounts included), and -3 when StatFs
     * fails. Callers must treat any negative value as unknown.
     */
    public static long getAvailableStorageBytes() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return -2L;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return -1L;
        }
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The long-returning StatFs getters keep the product in 64 bits, so large volumes do
            // not overflow.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            return -3L;
        }
    }

    /**
     * Chooses 2 for position 0 when there is exactly one header, 4 for the last position when
     * there is exactly one footer, and 3 otherwise; item is not consulted. With one header, one
     * footer and itemCount 6, position 0 gives 2, position 5 gives 4, and positions 1 to 4 give 3.
     * If itemCount is 1, position 0 gives 2 because the header test runs first.
     */
    public static int getItemViewType(HomeCardAdapter adapter, int position, HomePageItem item) {
        return adapter.getHeaderCount() == 1 && position == 0 ? 2
                : (adapter.getFooterCount() == 1 && position == adapter.getItemCount() - 1 ? 4 : 3);
    }

    public static int getDefaultStyleRes() {
        return StyleIds.styleLightDefault;
    }

    /**
     * A HarmonyOS device (per VersionUtils.isHarmonyOs) short-circuits to true. Otherwise
     * manufacturer and brand are upper-cased and tested against the named vendors.
     */
    public static boolean isCustomRomDevice() {
        if (VersionUtils.isHarmonyOs()) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String brand = Build.BRAND.toUpperCase();
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(brand)) {
            // getEmuiVersion returns -1 when it cannot read the value, so on failure this branch
            // yields false.
            return getEmuiVersion() > 4;
        } else if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer)
                || "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
            return true;
        } else {
            if (!"OPPO".equalsIgnoreCase(manufacturer)) {
                "OPPO".equalsIgnoreCase(brand);
            }
            return false;
        }
    }

    /**
     * Reads the system property through reflection on the hidden SystemProperties.get. It parses
     * the digits between the first underscore and the first dot. "X_8.1" gives substring(2, 3) =
     * "8", so 8. With no underscore, indexOf gives -1 and the start becomes 0, so "9.0" gives 9.
     * An empty or dot-less value makes substring throw, and the method returns -1.
     */
    public static int getEmuiVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String versionStr = (String) method.invoke(clazz, "ro.build.version.emui");
            return Integer.valueOf(versionStr.substring(versionStr.indexOf("_") + 1, versionStr.indexOf(".")));
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getUnsetValue(int unsetValue) {
        return -1;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is caught and
     * turned into false. On API 30 and above, packages hidden by package-visibility filtering also
     * report false.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean sharedPkgApk = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            if (pInfo != null) {
                sharedPkgApk = true;
            }
        } catch (Exception e) {
            // Ignore
        }
        return sharedPkgApk;
    }

    /**
     * Returns the screen coordinates of the view's bottom-right corner, moved 40dp up and left. A
     * 300x200 view at (100, 500) with density 2 subtracts 80px and yields (320, 620). The array is
     * freshly allocated, so callers may keep it.
     */
    public static int[] getPopupLocation(Context context, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[0] = location[0] + view.getWidth() - DensityUtils.dpToPx(context, 40.0f);
        location[1] = location[1] + view.getHeight() - DensityUtils.dpToPx(context, 40.0f);
        return location;
    }

    /**
     * The activity argument is unused; the result depends only on night mode, the same as
     * isDayTheme.
     */
    public static boolean isLightTheme(BaseActivity activity) {
        return !ThemeManager.getInstance().isNightMode();
    }

    /**
     * Each RGB channel must be at least 179, about 70% of 255, and alpha is ignored. 0xFFB3B3B3
     * passes with 179 per channel. 0xFFFFFF00 fails because its blue channel is 0.
     */
    public static boolean isLightColor(int color) {
        return Color.red(color) >= 179 && Color.green(color) >= 179 && Color.blue(color) >= 179;
    }

    public static Drawable createDefaultBackground(float cornerRadius) {
        int backgroundColor = ThemeManager.getInstance().isNightMode() ? 0xff262729
                : 0xffefeff0;
        // A stroke width of 0 makes createRoundedDrawable skip the stroke, so this is a flat
        // rounded fill.
        return createRoundedDrawable(backgroundColor, cornerRadius, 0, 0);
    }

    /**
     * Returns a drawable resource id, which createDialogBuilder hands to ContextCompat.getDrawable
     * as the dialog background.
     */
    public static int getBackgroundColorRes() {
        return ThemeManager.getInstance().isNightMode() ? DrawableIds.dialogBackgroundNight
                : DrawableIds.dialogBackgroundDay;
    }

    public static int getDialogBackgroundRes() {
        return getBackgroundColorRes();
    }

    /**
     * Tests only whether the file exists at the app-data databases path built from the package
     * name, not whether it opens as a database.
     */
    public static boolean hasDatabaseFile(Context context, String dbName) {
        return StorageUtils.fileExists(
                "/data/data/" + context.getPackageName() + "/databases/" + dbName);
    }

    /**
     * A null or empty name returns false at once. Otherwise it scans the full installed-package
     * list linearly, so each call does one PackageManager query and costs time proportional to the
     * number of packages.
     */
    public static boolean hasInstalledPackage(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null && !installedPackages.isEmpty()) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (packageName.equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDefaultBrowserPackage(Context context) {
        String pkg = "";
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager manager = context.getSystemService(RoleManager.class);
            if (manager.isRoleAvailable(RoleManager.ROLE_BROWSER)
                    && manager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
                pkg = context.getPackageName();
                return pkg;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setDataAndType(uri, null);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String defaultPkg = resolveInfo == null ? "" : resolveInfo.activityInfo.packageName;
        pkg = defaultPkg;

        return pkg;
    }

    public static Drawable createRoundedDrawable(int color, float cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(cornerRadius);
        // With a width of 0, strokeColor is ignored entirely.
        if (strokeWidth != 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Same night and day colours as the negative and neutral dialog buttons in
     * createDialogBuilder, so text styled here matches those buttons.
     */
    public static Drawable createTextBackground() {
        int fillColor = ThemeManager.getInstance().isNightMode() ? 0x33ffffff : 0x26000000;
        int backgroundColor = ThemeManager.getInstance().isNightMode() ? 0x1affffff : 0xfff0f0f0;
        return ShapeUtils.createRoundedBackground(backgroundColor, fillColor, 1000.0f);
    }

    /**
     * With scoped storage, only the label changes between the internal and external storage
     * labels, and the folder is always the standard downloads directory. Otherwise the config is
     * refreshed first so the latest saved folder is shown, and the folder name is URL-decoded,
     * turning "My%20Files" into "My Files" and "a+b" into "a b". A non-null folder URI picks the
     * external label.
     */
    public static String getDownloadPathDisplay(Context context) {
        if (AppSettings.getInstance().isScopedStorage()) {
            if (StorageMode.getInstance().isLegacy()) {
                return context.getString(StringRes.internalStorageLabel) + "/" + Environment.DIRECTORY_DOWNLOADS;
            } else {
                return context.getString(StringRes.externalStorageLabel) + "/" + Environment.DIRECTORY_DOWNLOADS;
            }
        } else {
            DownloadConfig.getInstance().refresh();
            String pathName = URLDecoder.decode(DownloadConfig.getInstance().getDownloadDirName());
            if (DownloadConfig.getInstance().getFolderUri() != null) {
                return context.getString(StringRes.externalStorageLabel) + "/" + pathName;
            }
            return context.getString(StringRes.internalStorageLabel) + "/" + pathName;
        }
    }

    public static Drawable createButtonBackground() {
        return ShapeUtils.createRoundedBackground(ThemeManager.getInstance().getAccentColor(), 0x33ffffff, 1000.0f);
    }

    /**
     * Accent colour at alpha 0x80, about 50%, with pill-shaped corners.
     */
    public static Drawable createRippleMask() {
        int color = ThemeManager.getInstance().getAccentColor();
        return ShapeUtils.createRoundedFill(1000f, ColorUtils.setAlphaComponent(color, 0x80));
    }

    /**
     * Null-safe. Applies secondary text over the tinted pill, matching the dialog's negative and
     * neutral buttons.
     */
    public static void applyDefaultTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        int textColor = ThemeManager.getInstance().isNightMode() ? 0x4dffffff : 0x99000000;
        textView.setTextColor(textColor);
        textView.setBackground(createTextBackground());
    }

    /**
     * Null-safe. Applies light text over the accent-filled pill, matching the dialog's positive
     * button.
     */
    public static void applyInverseTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        int textColor = ThemeManager.getInstance().isNightMode() ? 0x99ffffff : 0xffffffff;
        textView.setTextColor(textColor);
        textView.setBackground(createButtonBackground());
    }

    /**
     * The positive and action helpers route to the inverse style; the negative and cancel helpers
     * below route to the default style.
     */
    public static void stylePositiveButton(TextView textView) {
        applyInverseTextStyle(textView);
    }

    public static void styleActionButton(TextView textView) {
        applyInverseTextStyle(textView);
    }

    public static void styleNegativeButton(TextView textView) {
        applyDefaultTextStyle(textView);
    }

    public static void styleCancelButton(TextView textView) {
        applyDefaultTextStyle(textView);
    }

    /**
     * Null-safe. Sets accent-coloured text on a pill of the accent colour at alpha 0x34 (52/255,
     * about 20%), so the button reads as a lighter tint of the text.
     */
    public static void applyTintedTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        int accentColor = ThemeManager.getInstance().getAccentColor();
        textView.setTextColor(accentColor);
        int fillColor = ThemeManager.getInstance().isNightMode() ? 0x33ffffff : 0x26000000;
        textView.setBackground(ShapeUtils.createRoundedBackground(ColorUtils.setAlphaComponent(accentColor, 0x34), fillColor, 1000.0f));
    }

    /**
     * Produces mm:ss with both parts zero-padded below 10, and minutes are not wrapped into hours.
     * 65 gives "01:05", 3725 gives "62:05", and 6000 gives "100:00".
     */
    public static String formatDuration(long durationSeconds) {
        long minutes = durationSeconds / 60L;
        String minutesStr = String.valueOf(minutes);
        String minutesText = minutes < 10L ? "0" + minutesStr : minutesStr;
        long seconds = durationSeconds % 60L;
        String secondsStr = String.valueOf(seconds);
        return minutesText + ":" + (seconds < 10L ? "0" + secondsStr : secondsStr);
    }

    /**
     * Creates a new formatter on each call, so no SimpleDateFormat instance is shared across
     * threads. It uses the default locale and time zone.
     */
    public static String formatDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * Adds a home-page shortcut card, stored through BrowserDatabase.insertHomePage, from a
     * two-field dialog. Only a successful insert calls dismiss; an empty field or a failed insert
     * shows a toast and returns without dismissing.
     */
    public static void showAddBookmarkDialog(final Activity activity, final HomePageView homeView) {
        final DialogHelper.DialogBuilder builder = createDialogBuilder(activity);
        builder.title = activity.getString(StringRes.addTitle);
        builder.positiveText = activity.getString(StringRes.okText);
        builder.negativeText = activity.getString(StringRes.cancelText);
        View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialogAddHomeItem, null);
        builder.customView = dialogView;

        final EditText nameEditText = (EditText) dialogView.findViewById(ViewIds.nameEdit);
        final EditText urlEditText = (EditText) dialogView.findViewById(ViewIds.urlEdit);

        ViewUtils.setBackgroundDrawable(nameEditText,
                TintDrawables.createFocusedDrawable(activity.getResources()));
        ViewUtils.setBackgroundDrawable(urlEditText,
                TintDrawables.createFocusedDrawable(activity.getResources()));

        // Because of this prefill, the URL emptiness check passes unless the user clears the
        // field, and the bare prefix is accepted as a URL.
        urlEditText.setText("http://");
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameEditText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, StringRes.emptyTitleWarning);
                    return;
                }

                String url = urlEditText.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showToast(activity, StringRes.emptyUrlWarning);
                    return;
                }
                HomePageItem homePageItem = new HomePageItem();
                homePageItem.setTitle(name);
                homePageItem.setUrl(url);
                homePageItem.setImageUrl(null);
                // The insert runs synchronously on the UI thread, unlike the background delete in
                // showItemMenu. The card list is reloaded only after a successful insert.
                if (BrowserDatabase.getInstance().insertHomePage(homePageItem)) {
                    dialog.dismiss();
                    ToastUtil.showToast(activity, StringRes.addSuccess);
                    homeView.loadItemsAsync();
                    return;
                }
                ToastUtil.showToast(activity, StringRes.addFailed);
            }
        };
        // The theme is applied to the inflated fields before showing, so their colours follow the
        // current mode.
        ThemeManager.getInstance().applyTheme(builder.customView);
        DialogHelper.show(activity, builder);
    }

    /**
     * Returns a style resource id. When the style is enabled, night mode wins, then indexes 1 to
     * 11 map to their own styles and any other index, such as 0 or 12, gets styleDefault. When the
     * style is disabled, only night versus light decides.
     */
    public static int getLauncherIconRes() {
        if (ThemeManager.getInstance().getStyle().enabled) {
            if (ThemeManager.getInstance().isNightMode()) {
                return StyleIds.styleNightTheme;
            }
            switch (ThemeManager.getInstance().getStyleIndex()) {
                case 1:
                    return app.resids.StyleIds.styleIndex1;
                case 2:
                    return app.resids.StyleIds.styleIndex2;
                case 3:
                    return app.resids.StyleIds.styleIndex3;
                case 4:
                    return app.resids.StyleIds.styleIndex4;
                case 5:
                    return app.resids.StyleIds.styleIndex5;
                case 6:
                    return app.resids.StyleIds.styleIndex6;
                case 7:
                    return app.resids.StyleIds.styleIndex7;
                case 8:
                    return app.resids.StyleIds.styleIndex8;
                case 9:
                    return app.resids.StyleIds.styleIndex9;
                case 10:
                    return app.resids.StyleIds.styleIndex10;
                case 11:
                    return app.resids.StyleIds.styleIndex11;
                default:
                    return app.resids.StyleIds.styleDefault;
            }
        }
        return ThemeManager.getInstance().isNightMode() ? app.resids.StyleIds.styleNightDefault
                : app.resids.StyleIds.styleLightDefault;
    }

    public static boolean isDayTheme(BaseActivity activity) {
        return !ThemeManager.getInstance().isNightMode();
    }

    /**
     * Requests a light status bar according to these rules. Night mode always gives false. In
     * secret mode it follows the style's isAutoNight. Otherwise it gives true.
     */
    public static void updateStatusBar(MainActivity activity) {
        StatusBarUtils.setLightStatusBar(activity, ThemeManager.getInstance().isNightMode() ? false
                : activity.isSecretMode() ? ThemeManager.getInstance().getStyle().isAutoNight() : true);
    }

    /**
     * With whenSecretMode true, the bar is updated only while secret mode is on. With it false,
     * the bar is always updated, by the same rule as updateStatusBar.
     */
    public static void updateStatusBarIf(MainActivity activity, boolean whenSecretMode) {
        if (activity.isSecretMode() || !whenSecretMode) {
            StatusBarUtils.setLightStatusBar(activity, ThemeManager.getInstance().isNightMode() ? false
                    : activity.isSecretMode() ? ThemeManager.getInstance().getStyle().isAutoNight() : true);
        }
    }

    public static void setRippleBackground(Context context, View view) {
        ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.rippleColor));
        // With neither content nor mask the ripple is unbounded, spreading past the view's edges
        // up to the 44dp radius.
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, null, null);
        rippleDrawable.setRadius(DensityUtils.dpToPx(context, 44.0f));
        ViewUtils.setBackgroundDrawable(view, rippleDrawable);
    }

    /**
     * Shows the save-web-page dialog for the current WebView unless the app state is restricted,
     * in which case a toast is shown instead. Any exception is swallowed, so nothing reaches the
     * caller.
     */
    public static void openDownloadFolder(MainActivity activity) {
        try {
            if (AppState.getInstance().isRestricted()) {
                ToastUtil.showToast(activity, StringRes.restrictedHint);
                return;
            }
            BrowserDialogs.showSaveWebPageDialog(activity, AppState.getInstance().getCurrentWebView());
        } catch (Exception e) {
            // Ignore
        }
    }

    public static Intent createOpenIntent(Context context, DownloadRecord downloadTask) {
        return createOpenIntentWithType(context, downloadTask, "*/*");
    }

    public static Intent createOpenIntentWithType(Context context, DownloadRecord downloadTask, String type) {
        SafResult resolve;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (AppSettings.getInstance().isScopedStorage()) {
            uri = FileProvider.getUriForFile(context, context.getString(StringRes.fileProviderAuthority), new File(downloadTask.filePath));
        } else if (AppSettings.getInstance().isPublicPath(downloadTask.filePath)) {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getString(StringRes.fileProviderAuthority), new File(downloadTask.filePath));
            }
            if (uri == null) {
                uri = Uri.parse("file://" + downloadTask.filePath);
            }
        } else {
            if (downloadTask.extra instanceof ProgressExtra1) {
                ProgressExtra1 extra = (ProgressExtra1) downloadTask.extra;
                resolve = SafUtils.resolveDocument(new File(downloadTask.filePath), extra.mFolderAbsolutePath, extra.mFolderContentUri);
            } else {
                resolve = SafUtils.resolveDocument(new File(downloadTask.filePath), "", "");
            }
            uri = resolve.getUri();
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }

    public static Intent buildOpenFileIntent(Context context, DownloadRecord downloadTask, String type) {
        return createOpenIntentWithType(context, downloadTask, type);
    }

    public static Intent buildFallbackOpenIntent(Context context, DownloadRecord downloadTask) {
        return createOpenIntent(context, downloadTask);
    }

    public static String getPrivacyPolicyUrlCn() {
        return "https://policy.example/browser/AppPrivacy_cn.html";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://policy.example/browser/AppPrivacy.html";
    }

    /**
     * Writes the bitmap as JPEG at quality 80. With isPrivate set, it also registers the image as
     * a finished download entry. It returns the written file, or null when the file could not be
     * set up.
     */
    public static File saveScreenshot(Bitmap bitmap, String fileName, boolean isPrivate) {
        // On API 30 and above with scoped storage, it writes through MediaFileWriter into the
        // download folder. When that file does not exist, a media row with the downloads relative
        // path and the display name is inserted first. An empty insert result returns null.
        if (Build.VERSION.SDK_INT >= 30 && AppSettings.getInstance().isScopedStorage()) {
            MediaFileWriter mediaFileWriter = new MediaFileWriter(DownloadConfig.getInstance().getFolder() + "/" + fileName);
            if (!mediaFileWriter.getFile().exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                contentValues.put("_display_name", fileName);
                if (TextUtils.isEmpty(mediaFileWriter.insertValues(contentValues))) {
                    return null;
                }
            }
            try {
                OutputStream openOutputStream = mediaFileWriter.openOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, openOutputStream);
                    openOutputStream.flush();
                } finally {
                    openOutputStream.close();
                }
                if (isPrivate) {
                    addScreenshotDownload(fileName, mediaFileWriter.getFile().getPath(), mediaFileWriter.getFile().length());
                }
            } catch (IOException ignored) {
                // Ignore
            }
            return mediaFileWriter.getFile();
        }

        // On the legacy path, the JPEG goes into a fixed folder under the external storage root,
        // created on demand. If mkdirs fails, null is returned.
        File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebBrowser/Image/");
        if (imageDir.exists() || imageDir.mkdirs()) {
            File tempFile = new File(imageDir, fileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // For private screenshots, the temp file is moved into the download folder and
                // registered there, and the copy is returned. Non-private ones return the temp
                // file itself.
                if (isPrivate) {
                    File copyFile = new File(DownloadConfig.getInstance().getFolder(), fileName);
                    if (DownloadConfig.getInstance().getFolderUri() != null) {
                        // An existing target is deleted first, and null is returned only if it
                        // exists and cannot be deleted.
                        if (copyFile.exists() && !copyFile.delete()) {
                            return null;
                        }
                    } else {
                        // Without a folder URI, the target is created through
                        // SafUtils.createDocument. A conflict that may not be overwritten returns
                        // null.
                        SafResult createResult = SafUtils.createDocument(copyFile, false, DownloadConfig.getInstance().getFolder(),
                                DownloadConfig.getInstance().getFolderUri(), "*/*");
                        if (createResult.isConflict() && !createResult.canOverwrite()) {
                            return null;
                        }
                    }
                    // The file is moved before it is registered, so copyFile.length() records the
                    // moved file's size. A failed temp delete is only logged and does not change
                    // the result.
                    DownloadConfig.getInstance().moveFile(tempFile.getPath(), copyFile.getPath(), false);
                    addScreenshotDownload(fileName, copyFile.getPath(), copyFile.length());
                    if (!tempFile.delete()) {
                        AppConfig.log("ScreenshotLog", "截图临时文件删除失败");
                    }
                    return copyFile;
                }
                return tempFile;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Fabricates an already-completed download record so the screenshot appears alongside
     * downloads. The tag is "Screenshot_" followed by the current millis. downloadedSize equals
     * totalSize, progress is 1.0, and status is 5.
     */
    private static void addScreenshotDownload(String displayName, String filePath, long fileSize) {
        DownloadRecord downloadTask = new DownloadRecord();
        downloadTask.url = "Screenshot";
        downloadTask.tag = downloadTask.url + "_" + System.currentTimeMillis();
        downloadTask.folder = DownloadConfig.getInstance().getFolder();
        downloadTask.fileName = displayName;
        downloadTask.filePath = filePath;
        downloadTask.totalSize = fileSize;
        downloadTask.downloadedSize = fileSize;
        downloadTask.progress = 1.0f;
        downloadTask.status = 5;
        downloadTask.date = System.currentTimeMillis();

        // The extra stores the MIME type and the download folder's path and URI, which
        // createOpenIntentWithType reads back to resolve the file through SafUtils.
        ProgressExtra1 progressExtra1 = new ProgressExtra1(downloadTask.tag);
        progressExtra1.mMimeType = "image/jpeg";
        progressExtra1.mFolderAbsolutePath = DownloadConfig.getInstance().getFolder();
        progressExtra1.mFolderContentUri = DownloadConfig.getInstance().getFolderUri();
        downloadTask.extra = progressExtra1;

        // The record is added to the manager before the event is posted, so EventBus subscribers
        // receiving it can already find the task there.
        DownloadManager2.getInstance().addTask(downloadTask);
        EventBus.getDefault().post(new DownloadEvent(downloadTask));
    }

    /**
     * Only checks AudioManager.isMusicActive. When music is active it shows a hint toast and
     * returns true; nothing is paused or stopped.
     */
    public static boolean stopMusicIfPlaying(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isMusicActive()) {
            ToastUtil.showToastText(context, context.getString(StringRes.musicPlayingHint));
            return true;
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        // 0xF is the screen-size mask and 4 is SCREENLAYOUT_SIZE_XLARGE. So only xlarge screens
        // qualify; large (3) and normal (2) return false.
        return (context.getResources().getConfiguration().screenLayout & 0xF) >= 4;
    }

    public static boolean isWideLayout(Activity activity) {
        return isLargeScreen(activity);
    }

    /**
     * Each cleanup step is gated by its own AppPreferences flag, defaulting to false, and runs
     * independently of the others. Open tabs are cleared only when both restore settings are off.
     * The restore-trace setting defaults to true, so it must be turned off explicitly.
     */
    public static void clearDataOnExit(Activity activity) {
        if (AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false)
                && !PrefsManager.getInstance().getBoolean("prisario_restore_no_trace_web", false)
                && !PrefsManager.getInstance().getBoolean("prisario_restore_trace_web", true)) {
            AppState.getInstance().clearOpenTabs();
        }
        if (AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false)) {
            BookmarkDatabase.getInstance().clearHistory();
        }
        if (AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false)) {
            BrowserDatabase.getInstance().clearSearchHistory();
        }
        // Cookies are removed only if saving passwords is also turned off. That setting defaults
        // to true, so by default cookies survive even with the clear flag set.
        if (AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false)
                && !PrefsManager.getInstance().getBoolean("prisario_save_password", true)) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // The CookieSyncManager instance is created before removeAllCookie, which older
                // WebView versions require; any failure here is ignored.
                CookieSyncManager.createInstance(activity);
                cookieManager.removeAllCookie();
            } catch (Exception e) {
                // Ignore
            }
        }
        if (AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)) {
            AppState.getInstance().clearCache();
        }
        if (AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false)) {
            // Clears the WebView's stored geolocation grants and the app's own record of location
            // requests together.
            GeolocationPermissions.getInstance().clearAll();
            BookmarkDatabase.getInstance().clearRequestLocations();
        }
        if (AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false)) {
            DownloadManager2.getInstance().clearTasks();
        }
    }

}
