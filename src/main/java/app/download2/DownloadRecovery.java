/*
 * Restores downloads that the Android system DownloadManager is tracking into the app's own
 * download list when an upgrade crosses version 380. onVersionChanged checks the version range and
 * calls restoreDownloads. restoreDownloads reads the stored system download IDs from
 * BookmarkDatabase and executes a TaskBuilder task over them. The task body calls restoreTask once
 * per ID to copy the system row into a fresh DownloadRecord. The callback then passes every
 * successfully restored record to DownloadManager2. DownloadUpgradeHandler calls super first, so
 * this step runs before its own.
 */
package app.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadManager2;
import app.store.BookmarkDatabase;
import app.http.FileNameUtils;
import app.model.DownloadRecord;
import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;
import util.AppConfig;
import util.AppContextHolder;
import util.CursorUtils;

public abstract class DownloadRecovery extends VersionChangeListener
{

    // Returns 1 when the system download was restored into the task, 0 when no row was found, -1 on error.
    private int restoreTask(DownloadRecord task, long taskId)
    {
        // The query is filtered to one ID, so at most one row is read, and only the first.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor cursor = null;
        try
        {
            // The system DownloadManager is looked up through the app-wide context on each call. A
            // null cursor from the query is handled the same as an empty one.
            DownloadManager downloadManager = (DownloadManager) AppContextHolder.getInstance().getContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = downloadManager.query(query);
            // When the ID is no longer in the system table, moveToFirst is false and the method
            // returns 0 without touching task.
            if (cursor != null && cursor.moveToFirst())
            {
                task.url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                // Appending the current time makes this tag differ from any earlier tag for the
                // same URL, unless both are built in the same millisecond.
                task.tag = task.url + "_" + System.currentTimeMillis();
                String localUri = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String filePath = "";
                // COLUMN_LOCAL_URI can be null before any bytes are written. filePath then stays
                // empty, which has no parent file, so folder also ends up empty.
                if (localUri != null)
                {
                    filePath = Uri.parse(localUri).getPath();
                }
                File parentFile = new File(filePath).getParentFile();
                task.folder = parentFile != null ? parentFile.getPath() : "";
                task.filePath = filePath;
                task.totalSize = cursor
                        .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                task.downloadedSize = cursor
                        .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // This is the fraction of bytes received: 250 of 1000 bytes gives 0.25. The float
                // cast avoids long division, which would give 0. A zero total gives NaN or
                // infinity rather than an exception.
                task.progress = task.downloadedSize / (float) task.totalSize;
                // Every status other than successful is restored as paused (3), including running
                // and failed rows. Only successful rows are set to 5.
                task.status = 3;
                if (cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                {
                    task.status = 5;
                }
                // The last-modified time of the system row becomes the record's date.
                task.date = cursor
                        .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                // The name comes from the source URL, not from the local path read above.
                task.fileName = FileNameUtils.getFileName(task.url);
                // The extra shares the task's tag and carries the MIME type that the system
                // recorded for the download.
                ProgressExtra1 extra1 = new ProgressExtra1(task.tag);
                extra1.mMimeType = cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                task.extra = extra1;
                AppConfig.log("WanKaiLog", "下载文件恢复 Id = " + taskId + " 详细信息:\n" + task.toString());
                return 1;
            }
            return 0;
        } catch (Exception e)
        {
            // Any exception from the query or the column reads yields -1. restoreDownloads keeps
            // only results equal to 1, so -1 and 0 both drop the record.
            return -1;
        } finally
        {
            // This runs on all three return paths. null is passed because this method holds no
            // database handle.
            CursorUtils.close(cursor, null);
        }
    }

    /**
     * Builds and runs the restore task only when at least one stored ID exists. With none, nothing
     * is created and DownloadManager2 is not called.
     */
    private void restoreDownloads()
    {
        List<Long> downIds = BookmarkDatabase.getInstance().getDownloadIds();
        int size = downIds.size();
        if (size > 0)
        {
            // create(null) and the Void parameter mean the body takes its input only from the list
            // passed to execute below.
            TaskBuilder.create(null).setTaskBody(new TaskBody<Void, List<Long>, List<DownloadRecord>>()
            {
                @Override
                public List<DownloadRecord> run(Void param, TaskContext tc,
                                                      List<Long>... lists)
                {
                    // lists[0] is the downIds list given to execute. The outer local of the same
                    // name is not captured.
                    List<Long> downIds = lists[0];
                    int size = downIds.size();
                    // The capacity assumes every ID restores. Rows that return 0 or -1 leave the
                    // list shorter.
                    List<DownloadRecord> tasks = new ArrayList<>(size);
                    for (long downId : downIds)
                    {
                        DownloadRecord downloadTask = new DownloadRecord();
                        if (restoreTask(downloadTask, downId) == 1)
                        {
                            tasks.add(downloadTask);
                        }
                    }
                    return tasks;
                }
            }).setCallback(new TaskCallback<Void, List<DownloadRecord>>()
            {

                @Override
                public void onResult(Void param, List<DownloadRecord> result)
                {
                    // The list arrives even when it is empty: three stored IDs whose system rows
                    // were all removed give an empty list here.
                    DownloadManager2.getInstance().addTasks(result);
                }
            }).execute(downIds);
        }
    }

    @Override
    public void onVersionChanged(int oldVersion, int newVersion)
    {
        // The base call runs first, so any upgrade step defined above this class happens before
        // the restore.
        super.onVersionChanged(oldVersion, newVersion);
        // This fires only when the upgrade crosses 380. Going from 379 to 400 restores; going from
        // 380 to 400 or from 300 to 379 does not.
        if (oldVersion < 380 && newVersion >= 380)
        {
            restoreDownloads();
        }
    }
}
