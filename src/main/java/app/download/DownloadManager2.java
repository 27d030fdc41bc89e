/*
 * Process-wide singleton that starts downloads, keeps an in-memory list of records mirrored from
 * DownloadDao, and reacts to their progress. Ordinary URLs are queued through DownloadQueue with a
 * shared TaskListener, which posts EventBus events, refreshes notifications and starts
 * DownloadService actions. Base64 image data URLs are written straight to disk and recorded as
 * already finished. Each finished file goes through connectScanner, which queues it for a
 * MediaScannerConnection that connects on demand and disconnects once its outstanding scans
 * complete. resumeTasks or reloadTasks must load the list before addTask or addTasks use it.
 */
package app.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.greenrobot.eventbus.EventBus;
import app.config.DownloadConfig;
import app.event.TaskStartedEvent;
import app.event.TaskUpdatedEvent;
import events.DownloadFinishEvent;
import executor.BackgroundExecutor;
import app.http.FileNameUtils;
import app.model.DownloadRecord;
import app.download.queue.DownloadQueue;
import app.request.DownloadSource;
import app.res.NotifyIcons;
import app.download.service.DownloadController;
import app.task.TaskListener;
import util.AppConfig;
import util.AppContextHolder;
import app.util.ListUtils;
import app.web.util.WebUtils;

import com.android.webviewlib.ImageActionHandler;
import com.android.webviewlib.service.DownloadService;
import com.lzy.okserver.model.ProgressExtra1;
import download.DownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager2 {
    private int notifyIcon = NotifyIcons.DEFAULT;
    private PendingIntentProvider pendingIntentProvider;
    /**
     * In-memory copy of the stored records, replaced as a whole by reloadTasks and resumeTasks; it
     * stays null until one of them runs.
     */
    private List<DownloadRecord> tasks;
    private static volatile DownloadManager2 instance;
    private DownloadCallback downloadCallback;
    /**
     * Record that the next connectScanner call queues; it is not cleared afterwards.
     */
    private DownloadRecord currentTask;
    /**
     * Finished records waiting for the scanner; changed only under this object's lock.
     */
    private final List<DownloadRecord> pendingScans = new ArrayList<>();
    /**
     * Scans started but not yet completed; when it reaches zero the scanner disconnects.
     */
    private int scansInFlight;
    /**
     * One listener shared by all queued tasks; resumeTasks also attaches it to restored
     * controllers.
     */
    private final TaskListener downloadListener = new TaskListener("AllDownloadListener") {
        @Override
        public void onStart(DownloadRecord task) {
            EventBus.getDefault().post(new TaskStartedEvent());
            DownloadService.start(getContext(), DownloadService.actionUpdateProgress);
        }

        @Override
        public void onPause(DownloadRecord task) {
            WebUtils.updateNotification(getContext(), notificationManager, taskCache, task);
            DownloadService.start(getContext(), DownloadService.actionDownloadTaskDone);
        }

        @Override
        public void onProgress(DownloadRecord task) {
            WebUtils.updateNotification(getContext(), notificationManager, taskCache, task);
        }

        // Errors take the same path as a pause: a notification refresh and the task-done service
        // action.
        @Override
        public void onError(DownloadRecord task) {
            onPause(task);
        }


        @Override
        public void onFinish(Object t, DownloadRecord task) {
            finishFile((File) t, task);
        }

        private void finishFile(File file, DownloadRecord task) {
            // currentTask is set before connecting because connectScanner queues whatever
            // task it holds at that moment.
            synchronized (DownloadManager2.this) {
                currentTask = task;
                connectScanner();
            }
            EventBus.getDefault().post(new TaskUpdatedEvent(task));
            // MainActivity shows the "download finished" window for this event.
            EventBus.getDefault().post(new DownloadFinishEvent(task));
            WebUtils.updateNotification(getContext(), notificationManager, taskCache, task);
            DownloadService.start(getContext(), DownloadService.actionDownloadTaskDone);
        }
    };

    private DownloadManager2() {

    }

    /**
     * Double-checked lazy creation over the volatile field. Construction also builds the scanner
     * connection and the notification manager, which read the context from AppContextHolder, so
     * that context must be available before the first call.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }


    /**
     * Shared map passed to every WebUtils.updateNotification call.
     */
    private final HashMap taskCache = new HashMap();
    /**
     * Connected only on demand by connectScanner; once connected, it drains pendingScans.
     */
    private final MediaScannerConnection mediaScanner = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            scanPending();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting once no scan is outstanding lets the next connectScanner call reconnect
            // and scan the next finished file.
            synchronized (DownloadManager2.this) {
                // Clamped at zero so that an extra completion callback cannot push the count below
                // zero.
                if (--scansInFlight <= 0) {
                    scansInFlight = 0;
                    mediaScanner.disconnect();
                }
            }
        }
    });

    private final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

    public void setPendingIntentProvider(PendingIntentProvider pendingIntentProvider) {
        this.pendingIntentProvider = pendingIntentProvider;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Picks a unique name in the configured folder and resolves the MIME type. The tag joins the
     * URL and the current time in milliseconds, so two downloads of one URL get distinct tags.
     * That tag identifies the database row, the queue controller and the extra.
     */
    public void startDownload(final String url, String defaultName, String mimeType) {
        String fileName = WebUtils.uniqueFileName(DownloadConfig.getInstance().getFolder(), defaultName);
        String resolvedMime = resolveMimeType(fileName, mimeType);
        AppConfig.log("DevLog", "Download fileName : " + fileName + " Url : " + url + " mimeType = " + resolvedMime);
        DownloadConfig.getInstance().refresh();
        DownloadSource source = FileNameUtils.fromUrl(url);
        final String tag = url + "_" + System.currentTimeMillis();
        final String name = fileName;
        final String filePath;
        final ProgressExtra1 extra = new ProgressExtra1(tag);
        extra.mFolderAbsolutePath = DownloadConfig.getInstance().getFolder();
        extra.mFolderContentUri = DownloadConfig.getInstance().getFolderUri();
        extra.mMimeType = resolvedMime;
        // Inline images are written straight to a file instead of being queued
        if (url.contains("data:image/jpeg;base64,") || url.contains("data:image/png;base64,") || url.contains("data:image/webp;base64,")) {
            filePath = DownloadConfig.getInstance().getFolder() + "/" + fileName;
            ImageActionHandler.downloadFile(url, filePath, new Runnable() {
                @Override
                public void run() {
                    final DownloadRecord task = new DownloadRecord();
                    task.url = url;
                    task.tag = tag;
                    task.folder = DownloadConfig.getInstance().getFolder();
                    task.fileName = name;
                    task.filePath = filePath;
                    File file = new File(task.filePath);
                    task.totalSize = file.length();
                    task.downloadedSize = file.length();
                    task.progress = 1f;
                    task.status = 5;
                    task.date = System.currentTimeMillis();
                    task.extra = extra;
                    // Saves the record to the database, the in-memory list and the queue, then
                    // queues the file for scanning.
                    DownloadManager2.getInstance().addTask(task);
                    synchronized (DownloadManager2.this) {
                        currentTask = task;
                        connectScanner();
                    }
                    EventBus.getDefault().post(new TaskUpdatedEvent(task));
                }
            });
        } else {
            DownloadQueue.createTask(tag, source)
                    .setFileName(name)
                    .setExtra(extra)
                    .setListener(downloadListener)
                    .withDefaults()
                    .start();
            reloadTasks();
        }

    }

    public Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    public String resolveMimeType(String fileName, String mimeType) {
        try {
            String ext;
            int dotIndex = fileName.lastIndexOf(".");
            ext = dotIndex == -1 || dotIndex == fileName.length() - 1 ? "" : fileName.substring(dotIndex + 1);
            if (!TextUtils.isEmpty(ext)) {
                String mimeByExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (!TextUtils.isEmpty(mimeByExt)) {
                    return mimeByExt;
                }
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(mimeType) &&
                !"*/*".equals(mimeType) &&
                !"application/octet-stream".equals(mimeType)) {
            return mimeType;
        }
        return "file/*";
    }

    public int getNotifyIcon() {
        return notifyIcon;
    }

    /**
     * Lazily creates a provider whose three intents are all null when none was set.
     */
    public PendingIntentProvider getPendingIntentProvider() {
        if (pendingIntentProvider == null) {
            pendingIntentProvider = new PendingIntentProvider() {
                @Override
                public PendingIntent getOpenIntent(String tag) {
                    return null;
                }

                @Override
                public PendingIntent getContinueIntent(String tag) {
                    return null;
                }

                @Override
                public PendingIntent getCancelIntent(String tag) {
                    return null;
                }
            };
        }
        return pendingIntentProvider;
    }

    /**
     * Alias of setDownloadCallback; DownloadHandler uses this callback to request storage
     * permission.
     */
    public void setPermissionCallback(DownloadCallback downloadCallback) {
        setDownloadCallback(downloadCallback);
    }

    /** The queue's controller of the task with this tag, or null. */
    public DownloadController findController(String tag) {
        return DownloadQueue.getInstance().findByTag(tag);
    }

    public DownloadController getController(String tag) {
        return findController(tag);
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    /**
     * Runs on the background executor. It first touches DownloadQueue, then loads every record
     * oldest first and registers the records with the queue. The shared listener is attached only
     * to controllers whose status is not 5, so finished records get no callbacks.
     */
    public void resumeTasks() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DownloadQueue.getInstance();
                tasks = DownloadDao.queryAll();
                List<DownloadController> controllers = DownloadQueue.saveTasks(tasks);
                if (ListUtils.size(controllers) > 0) {
                    for (DownloadController controller : controllers) {
                        if (controller.task.status != 5) {
                            controller.setListener(downloadListener);
                        }
                    }
                }
            }
        });
    }

    /**
     * The list and the queue change only when the database insert succeeds; tasks must already be
     * loaded.
     */
    public void addTasks(List<DownloadRecord> list) {
        if (DownloadDao.saveTasks(list)) {
            tasks.addAll(list);
            DownloadQueue.saveTasks(list);
        }
    }

    public void addTask(DownloadRecord task) {
        if (DownloadDao.saveTask(task)) {
            tasks.add(task);
            DownloadQueue.save(task);
        }
    }

    /**
     * Linear scan returning the first record whose URL equals the given one exactly; null when
     * nothing is loaded.
     */
    public DownloadRecord findTask(String url) {
        if (tasks == null || tasks.size() == 0) return null;
        for (DownloadRecord task : tasks) {
            if (task.url.equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * The old list object is emptied before being replaced, so any caller still holding it sees it
     * empty.
     */
    public void reloadTasks() {
        if (tasks != null) {
            tasks.clear();
        }
        tasks = DownloadDao.queryAll();
    }

    /**
     * Records without a queue controller are skipped; the list is then re-read from the database.
     */
    public void removeTasks(ArrayList<DownloadRecord> downloadTasks) {
        for (DownloadRecord task : downloadTasks) {
            if (task != null) {
                DownloadController controller = DownloadQueue.getInstance().findByTag(task.tag);
                if (controller != null) {
                    controller.delete(true);
                }
            }
        }
        reloadTasks();
    }

    public void removeTask(DownloadRecord downloadTask) {
        if (downloadTask != null) {
            DownloadController controller = DownloadQueue.getInstance().findByTag(downloadTask.tag);
            if (controller != null) {
                controller.delete(true);
            }
        }
        reloadTasks();
    }

    /**
     * Unlike removeTask, this does not re-read the database; the in-memory list is simply emptied.
     */
    public void clearTasks() {
        DownloadQueue.getInstance().deleteAll(true);
        this.tasks.clear();
    }

    /**
     * Queues currentTask when it has a path, then scans at once if the scanner is connected;
     * otherwise it connects, and the connected callback runs scanPending. Being synchronized with
     * the callbacks keeps pendingScans and scansInFlight under one lock.
     */
    public synchronized void connectScanner() {
        if (currentTask != null && currentTask.filePath != null) {
            pendingScans.add(currentTask);
        }
        if (mediaScanner.isConnected()) {
            scanPending();
            return;
        }
        mediaScanner.connect();
    }

    private synchronized void scanPending() {
        for (DownloadRecord task : pendingScans) {
            String mimeType = "*/*";
            if (task.extra instanceof ProgressExtra1) {
                mimeType = ((ProgressExtra1) task.extra).mMimeType;
            }
            mediaScanner.scanFile(task.filePath, mimeType);
            scansInFlight++;
        }
        pendingScans.clear();
    }

    /**
     * One-off scan through the static helper, separate from the shared connection and its counter;
     * skipped when either argument is empty.
     */
    public void scanFile(String filePath, String mimeType) {
        if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(filePath)) {
            return;
        }
        MediaScannerConnection.scanFile(getContext(), new String[]{filePath}, new String[]{mimeType}, null);
    }

    public void setNotifyIcon(int notifyIcon) {
        this.notifyIcon = notifyIcon;
    }

    /**
     * Supplies notification actions per task tag; any method may return null, as the default
     * provider's methods do.
     */
    public interface PendingIntentProvider {
        PendingIntent getOpenIntent(String tag);
        PendingIntent getContinueIntent(String tag);
        PendingIntent getCancelIntent(String tag);
    }
}
