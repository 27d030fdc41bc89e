/*
 * Runs the two-step flow for a custom home-page icon. pickIcon opens an image picker with request
 * code 199. handleIconResult turns that pick into a crop request (198) whose output is a new
 * timestamped PNG under HomeIcon/, and when the crop returns OK it passes that path to
 * MainActivity's home page. The static iconPath carries the output path between the two results.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.res.value.StringRes;
import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;
import util.StorageUtils;
import app.util.ToastUtil;

import java.io.File;

public abstract class HomeIconHelper {
    /**
     * Written when a crop starts and read when it returns; a crop started before the previous one
     * returns replaces the path.
     */
    public static String iconPath;

    public static void pickIcon(AppCompatActivity appCompatActivity) {
        BrowserUtils.openImagePicker(appCompatActivity, 199);
    }

    public static void handleIconResult(AppCompatActivity appCompatActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != 198) {
            // The pick branch needs only non-null data, and its result code is not checked. A URI
            // that resolves to no path shows a toast instead.
            if (requestCode == 199 && data != null) {
                String uriPath = BrowserUtils.getPathFromUri(appCompatActivity, data.getData());
                if (TextUtils.isEmpty(uriPath)) {
                    ToastUtil.showToastRes(appCompatActivity, StringRes.imageLoadFailed);
                    return;
                }
                Bundle args = new Bundle();
                // A millisecond timestamp gives each icon its own file name,
                // HomeIcon/<millis>.png.
                iconPath = StorageUtils.getRootPath() + "HomeIcon/" + System.currentTimeMillis() + ".png";
                File iconDir = new File(StorageUtils.getRootPath() + "HomeIcon/");
                // If the directory can neither be found nor created, the crop is skipped silently,
                // although iconPath has already been updated.
                if (iconDir.exists() || iconDir.mkdirs()) {
                    args.putParcelable("output", Uri.fromFile(new File(iconPath)));
                    Intent intent = new Intent(appCompatActivity, HomeIconCropActivity.class);
                    intent.putExtras(args);
                    intent.setData(data.getData());
                    appCompatActivity.startActivityForResult(intent, 198);
                }
            }
        } else if (resultCode == -1 && (appCompatActivity instanceof MainActivity)) {
            ((MainActivity) appCompatActivity).getTabManagerView().getHomePage().commitPendingItem(iconPath);
        }
    }
}
