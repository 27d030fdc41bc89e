/*
 * Wraps the Storage Access Framework pickers for bookmark files. createDocument and openDocument
 * launch the system picker to choose a save location or an existing file, and the caller's
 * onActivityResult passes the reply to handleBackupResult or handleImportResult. Each handler acts
 * only when the request code matches its constant, the result is OK and the returned intent
 * carries a URI. It then posts a backup or import event with that URI on the default EventBus, so
 * the file work happens in whichever subscriber receives the event.
 */
package app.browser;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.event.BookmarkBackupEvent;
import app.event.BookmarkImportEvent;
import util.AppConfig;

public abstract class DocumentIntents {
    private static final String TAG = "DevLog";
    /**
     * Pass this to createDocument so that handleBackupResult recognises the reply; 720 below pairs
     * openDocument with handleImportResult in the same way.
     */
    public static final int REQUEST_BOOKMARK_BACKUP = 710; // 备份书签请求码
    public static final int REQUEST_BOOKMARK_IMPORT = 720; // 导入书签请求码

    // 备份书签：收到选择的uri后发送 BookmarkBackupEvent
    public static void handleBackupResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Uri uri;
        // -1 is Activity.RESULT_OK. A cancelled picker or a missing URI ends here silently, with
        // no event posted. The assignment inside the condition keeps the URI only once it is known
        // to be non-null.
        if (requestCode == REQUEST_BOOKMARK_BACKUP && resultCode == -1 && data != null && (uri = data.getData()) != null) {
            AppConfig.log(TAG, "备份书签 = " + uri);
            EventBus.getDefault().post(new BookmarkBackupEvent(uri));
        }
    }

    // 导入书签：收到选择的uri后发送 BookmarkImportEvent
    public static void handleImportResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Uri uri;
        if (requestCode == REQUEST_BOOKMARK_IMPORT && resultCode == -1 && data != null && (uri = data.getData()) != null) {
            AppConfig.log(TAG, "导入书签 = " + uri);
            EventBus.getDefault().post(new BookmarkImportEvent(uri));
        }
    }

    // ACTION_CREATE_DOCUMENT 意图：让用户选择创建文件的保存位置
    public static void createDocument(Activity activity, String fileName, String mimeType, int requestCode) {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.setType(mimeType);
        // OPENABLE limits the picker to targets that can be opened as a stream, and EXTRA_TITLE
        // pre-fills a file name that the user can still edit.
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.TITLE", fileName);
        activity.startActivityForResult(intent, requestCode);
    }

    // ACTION_OPEN_DOCUMENT 意图：让用户选择要打开的文件，Android 8.0 起初始目录为“下载”
    public static void openDocument(Activity activity, String mimeType, int requestCode) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.setType(mimeType);
        // EXTRA_INITIAL_URI exists from API 26; on older releases the picker opens at its own
        // default location.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
