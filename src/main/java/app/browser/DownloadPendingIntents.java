/*
 * Builds the PendingIntents that download notifications use and dispatches them when they fire.
 * The content intent reopens MainActivity with a custom action, while pause and restore are
 * broadcasts limited to this package; each carries the task's tag under "download_progress_tag".
 * handleDownloadIntent maps the action back to work: content opens DownloadActivity for the tag,
 * and pause or restore looks up that tag's DownloadController in DownloadManager2 and pauses or
 * resumes it. All three creators pass their flags through PendingIntentUtil.withMutableFlag and
 * take a fresh request code from PendingIntentUtil.nextRequestCode.
 */
package app.browser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;
import app.download.DownloadManager2;
import app.download.service.DownloadController;

public abstract class DownloadPendingIntents {
    /**
     * Both wrappers pass the caller's flags through PendingIntentUtil.withMutableFlag before
     * handing them to the platform factory, so every PendingIntent built here gets its flags
     * adjusted in one place.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flag) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntentUtil.withMutableFlag(flag));
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flag) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntentUtil.withMutableFlag(flag));
    }

    public static PendingIntent createContentIntent(Context context, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.prisario.browser.download.content");
        // The tag is the only link between the notification and its task; handleDownloadIntent
        // reads it back under the same key.
        intent.putExtra("download_progress_tag", tag);
        // Each intent gets its own request code, so intents for different tasks (equal but for
        // their extras) do not replace one another.
        return getActivityPendingIntent(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPauseIntent(Context context, String tag) {
        // Pause and restore are broadcasts to this app only (MainActivity's receiver); their tag
        // selects the controller in handleDownloadIntent.
        Intent intent = new Intent("com.prisario.browser.download.pause");
        intent.setPackage(context.getPackageName());
        intent.putExtra("download_progress_tag", tag);
        return getBroadcastPendingIntent(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createRestoreIntent(Context context, String tag) {
        Intent intent = new Intent("com.prisario.browser.download.restore");
        intent.setPackage(context.getPackageName());
        intent.putExtra("download_progress_tag", tag);
        return getBroadcastPendingIntent(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true for any of the three download actions, even when no controller matches the tag,
     * so the caller treats the intent as consumed; any other action returns false. If the tag's
     * task no longer exists, the controller is null and the pause or resume is skipped.
     */
    public static boolean handleDownloadIntent(Activity activity, Intent intent) {
        if ("com.prisario.browser.download.content".equals(intent.getAction())) {
            DownloadActivity.start(activity, intent.getStringExtra("download_progress_tag"));
            return true;
        } else if ("com.prisario.browser.download.pause".equals(intent.getAction())) {
            DownloadController downloadController = DownloadManager2.getInstance().findController(intent.getStringExtra("download_progress_tag"));
            if (downloadController != null) {
                downloadController.pause();
            }
            return true;
        } else if (!"com.prisario.browser.download.restore".equals(intent.getAction())) {
            return false;
        } else {
            DownloadController downloadController = DownloadManager2.getInstance().findController(intent.getStringExtra("download_progress_tag"));
            if (downloadController != null) {
                downloadController.resume();
            }
            return true;
        }
    }
}
