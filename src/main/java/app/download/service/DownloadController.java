/*
 * Runs one download task through the states NONE, WAITING, LOADING, PAUSE, ERROR and FINISH. start
 * marks the task waiting and hands download to the executor; download finds how many bytes are
 * already on disk or in the document, asks for the rest, copies the body and ends in FINISH, PAUSE
 * or ERROR. pause and delete only set flags that the worker reads, so the worker thread does the
 * actual stopping. Each change goes through save into the task table and through post to the
 * listeners on the main thread; the lock on this guards status and the pause flag.
 */
package app.download.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import app.config.DownloadConfig;
import app.db.TaskDatabase;
import app.download.queue.DownloadQueue;
import app.http.FileNameUtils;
import app.model.DownloadRecord;
import app.task.TaskListener;
import util.AppContextHolder;

/**
 * Runs one download task: a GET with HttpURLConnection on the queue's threads, continued with a
 * Range request after a pause or an error, writing to the task's folder (or to its storage-access
 * folder when the path cannot be written). Every change of status is written to the task table;
 * listeners are called on the main thread.
 */
public class DownloadController {
    /**
     * These numbers are stored in the status column and read back by DownloadQueue.save, so
     * changing them changes how stored rows are read.
     */
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /**
     * Progress saves and listener calls are sent at most once per 300 ms of copying.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final int MAX_REDIRECTS = 5;
    /**
     * Static handler on the main looper; post goes through it so listeners run on the main thread
     * whichever thread raised the event.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final DownloadRecord task;
    private final Executor executor;
    /**
     * Copy-on-write so post can iterate on the main thread while setListener or delete change the
     * list from another thread.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read by the worker in the copy loop without the lock, hence volatile; pause and delete set
     * it, start clears it.
     */
    private volatile boolean pauseRequested;
    /**
     * Once set, save writes no row and queued events call no listener.
     */
    private volatile boolean deleted;

    public DownloadController(DownloadRecord task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    public DownloadController setFileName(String fileName) {
        task.fileName = fileName;
        return this;
    }

    public DownloadController setExtra(ProgressExtra1 extra) {
        task.extra = extra;
        return this;
    }

    /** Replaces all listeners with this one. */
    public DownloadController setListener(TaskListener listener) {
        listeners.clear();
        listeners.add(listener);
        return this;
    }

    public DownloadController addListener(TaskListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Fills what the task still lacks (its folder from the extra or the download settings, its
     * name from the link, the path, the date) and adds its row to the task table.
     */
    public DownloadController withDefaults() {
        ProgressExtra1 extra = extra();
        if (task.folder == null) {
            // The extra's folder path wins over the configured download folder.
            task.folder = extra != null && extra.mFolderAbsolutePath != null
                    ? extra.mFolderAbsolutePath : DownloadConfig.getInstance().getFolder();
        }
        if (task.fileName == null) {
            task.fileName = FileNameUtils.getFileName(task.url);
        }
        // The path is built from folder and name here, so setFileName must be called before
        // withDefaults to take effect.
        task.filePath = new File(task.folder, task.fileName).getPath();
        task.date = System.currentTimeMillis();
        task.status = NONE;
        // If a row with this tag already exists the insert is refused and the record is unchanged;
        // later save calls update that row.
        TaskDatabase.getInstance().insert(task);
        return this;
    }

    /** Queues the task unless it is already queued, running or finished. */
    public synchronized void start() {
        // A finished task can never be started again; a deleted one stays stopped.
        if (deleted || task.status == WAITING || task.status == FINISH) {
            return;
        }
        if (task.status == LOADING) {
            // A pause asked for but not yet taken is called off.
            pauseRequested = false;
            return;
        }
        pauseRequested = false;
        // Set to WAITING before handing it to the executor, since download runs only a task still
        // in WAITING.
        task.status = WAITING;
        save();
        post(Event.START, null);
        // With all executor threads busy the task stays WAITING in the executor's queue until one
        // is free.
        executor.execute(this::download);
    }

    /** Continues a paused or failed task from the bytes it already has. */
    public void resume() {
        start();
    }

    public synchronized void pause() {
        // A waiting task has no copy loop yet, so it is paused here; the flag also makes download
        // return at once if the executor runs it later.
        if (task.status == WAITING) {
            pauseRequested = true;
            task.status = PAUSE;
            save();
            post(Event.PAUSE, null);
        } else if (task.status == LOADING) {
            // A loading task is stopped by its worker, which sees the flag after its next buffer
            // and calls stopPaused.
            pauseRequested = true;
        }
    }

    /** Stops the task, drops it from the queue and the task table, and with deleteFile its file. */
    public void delete(boolean deleteFile) {
        synchronized (this) {
            deleted = true;
            // Set together under the lock so a running download stops at its next buffer and its
            // final save and events are dropped.
            pauseRequested = true;
        }
        listeners.clear();
        DownloadQueue.getInstance().remove(task.tag);
        TaskDatabase.getInstance().deleteWhere("tag=?", new String[]{task.tag});
        if (deleteFile && task.filePath != null) {
            File file = new File(task.filePath);
            // When the path cannot be deleted and the task writes through a document folder, the
            // document of that name is deleted instead; a failure there is ignored.
            if (!file.delete() && usesDocument(file)) {
                try {
                    DocumentsContract.deleteDocument(resolver(), documentUri());
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void download() {
        synchronized (this) {
            // Returns when a pause or another start came first: start, pause, start queues two
            // runs; the first sets LOADING and the second finds LOADING and returns.
            if (pauseRequested || task.status != WAITING) {
                return;
            }
            task.status = LOADING;
        }
        save();
        File file = new File(task.filePath);
        boolean document = usesDocument(file);
        // The bytes already written set where the request resumes, read from the document or the
        // file; 0 for a new task.
        long offset = document ? documentLength() : (file.exists() ? file.length() : 0);
        HttpURLConnection connection = null;
        try {
            connection = connect(task.url, offset);
            int code = connection.getResponseCode();
            // A 200 carries the whole body, so writing starts over at byte 0; a 206 is accepted
            // only when a range was asked for.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
                throw new IOException("HTTP " + code);
            }
            long length = connection.getContentLengthLong();
            // With offset 1000 and a Content-Length of 4000 for the rest, the total is 5000; an
            // unknown length (-1) keeps it at -1 until the end.
            task.totalSize = length < 0 ? -1 : offset + length;
            task.downloadedSize = offset;
            long lastUpdate = System.currentTimeMillis();
            long lastBytes = offset;
            task.error = null;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = document ? openDocument(offset > 0) : openFile(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.downloadedSize += n;
                    // Progress stays 0 while the total is unknown, which also avoids dividing by
                    // zero.
                    task.progress = task.totalSize > 0 ? task.downloadedSize / (float) task.totalSize : 0;
                    // Checked after every buffer, so a pause loses no bytes already read and the
                    // next start resumes from the flushed length.
                    if (pauseRequested) {
                        out.flush();
                        stopPaused();
                        return;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= PROGRESS_INTERVAL_MS) {
                        // Bytes per second since the last update: 60000 bytes in 300 ms gives
                        // 200000.
                        task.speed = (task.downloadedSize - lastBytes) * 1000 / (now - lastUpdate);
                        lastUpdate = now;
                        lastBytes = task.downloadedSize;
                        save();
                        post(Event.PROGRESS, null);
                    }
                }
            }
            if (task.totalSize < 0) {
                // An unknown total becomes the count actually received.
                task.totalSize = task.downloadedSize;
            }
            task.progress = 1f;
            task.speed = 0;
            task.status = FINISH;
            save();
            post(Event.FINISH, file);
        } catch (IOException | RuntimeException e) {
            task.speed = 0;
            synchronized (this) {
                if (!pauseRequested) {
                    // A failure caused while pausing, such as a closed stream, is reported as a
                    // pause with no error kept.
                    task.error = e;
                }
                task.status = pauseRequested ? PAUSE : ERROR;
            }
            save();
            post(task.status == PAUSE ? Event.PAUSE : Event.ERROR, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void stopPaused() {
        task.speed = 0;
        synchronized (this) {
            task.status = PAUSE;
        }
        save();
        post(Event.PAUSE, null);
    }

    /** Follows redirects itself, since HttpURLConnection does not follow one from http to https. */
    private static HttpURLConnection connect(String url, long offset) throws IOException {
        URL current = new URL(url);
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                // The Range header is set again on each redirect hop, since every hop opens a new
                // connection.
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Only a 3xx with a Location is followed, at most five times; a sixth redirect is
            // returned as is, and download rejects its code.
            if (code >= 300 && code < 400 && location != null && i < MAX_REDIRECTS) {
                connection.disconnect();
                // Resolving against the current URL lets a relative Location work.
                current = new URL(current, location);
                continue;
            }
            return connection;
        }
    }

    private static OutputStream openFile(File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file, append);
    }

    /** A folder chosen through the storage access framework that cannot be written as a path. */
    private boolean usesDocument(File file) {
        ProgressExtra1 extra = extra();
        if (extra == null || extra.mFolderContentUri == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Document mode needs a tree URI in the extra and a folder that cannot be written directly
        // by path.
        return parent == null || !parent.canWrite();
    }

    private OutputStream openDocument(boolean append) throws IOException {
        try {
            // wa appends to the document, w replaces its content.
            return resolver().openOutputStream(documentUri(), append ? "wa" : "w");
        } catch (FileNotFoundException e) {
            Uri tree = Uri.parse(extra().mFolderContentUri);
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
            String mime = extra().mMimeType != null ? extra().mMimeType : "application/octet-stream";
            // A missing document is created in the tree's root folder under the task's file name
            // and written from the start.
            Uri created = DocumentsContract.createDocument(resolver(), folder, mime, task.fileName);
            if (created == null) {
                throw e;
            }
            return resolver().openOutputStream(created, "w");
        }
    }

    /** Bytes the document already holds, or 0 when it is missing or its size is unknown. */
    private long documentLength() {
        try (Cursor c = resolver().query(documentUri(),
                new String[]{DocumentsContract.Document.COLUMN_SIZE}, null, null, null)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Uri documentUri() {
        Uri tree = Uri.parse(extra().mFolderContentUri);
        // The document id is the tree's root id, a slash, then the file name, so it points at the
        // file directly inside the chosen folder.
        return DocumentsContract.buildDocumentUriUsingTree(tree,
                DocumentsContract.getTreeDocumentId(tree) + "/" + task.fileName);
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getInstance().getContext().getContentResolver();
    }

    private ProgressExtra1 extra() {
        // An extra of another type yields null, which turns off document mode and the extra's
        // folder.
        return task.extra instanceof ProgressExtra1 ? (ProgressExtra1) task.extra : null;
    }

    /** Writes the record to its row, adding the row if it is missing. */
    private void save() {
        if (deleted) {
            return;
        }
        TaskDatabase database = TaskDatabase.getInstance();
        // Update first and insert only when no row matched, so a row removed elsewhere is written
        // again.
        if (!database.updateWhere(task, "tag=?", new String[]{task.tag})) {
            database.insert(task);
        }
    }

    private enum Event { START, PROGRESS, PAUSE, ERROR, FINISH }

    private void post(final Event event, final File file) {
        MAIN.post(() -> {
            // Checked again on the main thread, since delete may come between posting and running.
            if (deleted) {
                return;
            }
            for (TaskListener listener : listeners) {
                switch (event) {
                    case START:
                        listener.onStart(task);
                        break;
                    case PROGRESS:
                        listener.onProgress(task);
                        break;
                    case PAUSE:
                        listener.onPause(task);
                        break;
                    case ERROR:
                        listener.onError(task);
                        break;
                    case FINISH:
                        // The file passed is the task's path, even when the bytes went to a
                        // document.
                        listener.onFinish(file, task);
                        break;
                }
            }
        });
    }
}
