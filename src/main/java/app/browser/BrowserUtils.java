/*
 * Static helpers for the browser screens: choosing the theme style from the device type and
 * night-mode state, inserting date headers into a history list, resolving a file path from a Uri,
 * highlighting keyword matches as HTML, launching an image picker, and syncing the app's night
 * mode with the system setting. The methods share no state of their own. Theme state is read from
 * and written to the ThemeManager singleton, and a night-mode change is followed by a refresh of
 * every activity through AppState.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.ui.AppState;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.settings.ThemeManager;
import app.tip.TipHelper;

public abstract class BrowserUtils {
    /**
     * For device type 3 or 4 the day/night style applies only when the theme style is enabled,
     * otherwise the default style is returned. Every other device type always gets the day or
     * night style.
     */
    public static int getThemeStyleRes() {
        int deviceType = DeviceUtils.getDeviceType();
        if (deviceType == 3 || deviceType == 4) {
            return ThemeManager.getInstance().getStyle().isEnabled() ? (ThemeManager.getInstance().isNightMode() ? StyleIds.nightStyle : StyleIds.dayStyle) : StyleIds.defaultStyle;
        }
        return ThemeManager.getInstance().isNightMode() ? StyleIds.nightStyle : StyleIds.dayStyle;
    }

    /**
     * Returns a new list holding the input items in their original order, with a pinned title-only
     * item inserted before the first item of each time range. For example, items at today 10:00,
     * today 08:00 and yesterday 20:00 give [Today, item, item, Yesterday, item]. Each header is
     * added at most once, so an input that is not sorted by time is not regrouped.
     */
    public static List groupHistoryByDate(Activity activity, List<UserHistoryItem> userHistoryItems) {
        // init time
        Calendar calendar = Calendar.getInstance();
        // Truncating the current time to local midnight gives the start of today. Subtracting
        // 86,400,000 ms from it gives the start of yesterday.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayZeroTime = calendar.getTimeInMillis();
        long yesterdayZeroTime = calendar.getTimeInMillis() - 24 * 3600000L;

        // first is pinned
        boolean hasInitToday = false, hasInitYesterday = false, hasInitEarlier = false, hasInitOther = false;

        // The list is raw because it mixes the synthetic header items with the real history items.
        List items = new ArrayList<>();
        for (UserHistoryItem item : userHistoryItems) {
            if (item.getTime() >= todayZeroTime) {
                if (!hasInitToday) {
                    UserHistoryItem history = new UserHistoryItem();
                    history.setTitle(activity.getString(StringRes.labelToday));
                    history.setPinned(true);
                    items.add(history);
                    hasInitToday = true;
                }
            } else if (item.getTime() >= yesterdayZeroTime) {
                if (!hasInitYesterday) {
                    UserHistoryItem history = new UserHistoryItem();
                    history.setTitle(activity.getString(StringRes.labelYesterday));
                    history.setPinned(true);
                    items.add(history);
                    hasInitYesterday = true;
                }
            } else if (item.getTime() < yesterdayZeroTime) {
                if (!hasInitEarlier) {
                    UserHistoryItem history = new UserHistoryItem();
                    history.setTitle(activity.getString(StringRes.labelEarlier));
                    history.setPinned(true);
                    items.add(history);
                    hasInitEarlier = true;
                }
            } else {
                if (!hasInitOther) {
                    UserHistoryItem history = new UserHistoryItem();
                    history.setTitle(activity.getString(StringRes.labelOther));
                    history.setPinned(true);
                    items.add(history);
                    hasInitOther = true;
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * A "file" Uri returns its path directly without any query. Any other Uri is queried through
     * the content resolver, and the MediaStore DATA column of the first row is used. The method
     * returns null when there is no cursor, no row or no such column, or when any exception is
     * thrown.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // 如果是一个文件路径
            if ("file".equals(uri.getScheme())) {
                // 直接返回路径
                return uri.getPath();
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            String path = null;
            if (cursor != null && cursor.moveToFirst()) {
                int pathColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (pathColumnIndex >= 0) {
                    path = cursor.getString(pathColumnIndex);
                }
            }
            return path;
        } catch (Exception ignored) {
        } finally {
            // The finally block closes the cursor on every exit path, including the early return
            // for file Uris, where the cursor is still null.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 高亮关键字
     *
     * @param target 目标 字符串
     * @param keyWord   关键字
     */
    public static Spanned highlightMatches(String target, String keyWord) {
        // keyWord is compiled as a regular expression, so regex metacharacters in it change what
        // matches.
        Pattern pattern = Pattern.compile(keyWord);
        Matcher matcher = pattern.matcher(target);
        StringBuffer buf = new StringBuffer();
        boolean result1 = matcher.find();
        while (result1) {
            String s = "<span style=\"color: #FA2020;\">" + matcher.group() + "</span>";
            // The whole span is passed through quoteReplacement so that '$' or '\' inside the
            // matched text is copied literally instead of being read as a group reference.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(s));
            result1 = matcher.find();
        }
        matcher.appendTail(buf);

        return Html.fromHtml(buf.toString());
    }

    public static void openImagePicker(Activity activity, int code) {
        try {
            // When no app can handle the pick intent, the exception is swallowed and nothing is
            // started. Otherwise the result comes back to the activity's onActivityResult with the
            // given request code.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, code);
        } catch (Exception ignored) {
        }
    }

    /**
     * The method acts only when the system's night flag differs from the app's current mode and
     * the user has chosen to follow the system. uiMode is compared as a whole with
     * UI_MODE_NIGHT_YES, so callers should pass the value already masked to the night bits.
     */
    public static void applyUiMode(Activity activity, int uiMode, boolean showTip) {
        boolean currentIsNight = (uiMode == Configuration.UI_MODE_NIGHT_YES);
        if (currentIsNight != ThemeManager.getInstance().isNightMode() && AppPreferences.getInstance().isFollowSystemNight()) {
            if (showTip) {
                TipHelper.showTip(activity, 2000L, currentIsNight);
            }
            // The new mode is stored before the refresh so that the recreated activities pick up
            // the updated theme.
            ThemeManager.getInstance().setNightMode(currentIsNight);
            // 刷新状态
            AppState.getInstance().refreshAllActivities();
        }
    }
}
