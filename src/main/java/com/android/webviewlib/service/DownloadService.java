/*
 * Runs a foreground service that shows a download notification, driven by action strings sent
 * through start. The static flags serviceCreated and downloading let other code query its state
 * without binding. onCreate, stop, finishDownload and onDestroy keep both flags up to date.
 * onStartCommand acts only on a known action once onCreate has set serviceCreated.
 */
package com.android.webviewlib.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lb.library.service.LifecycleService;

import app.util.DelayedExecutor;
import util.AppConfig;
import util.NotificationUtils;
import util.ServiceUtils;

import notification.NotificationFactory;

public class DownloadService extends LifecycleService {
    public static String actionUpdateProgress = "ACTION_UPDATE_DOWNLOAD_PROGRESS";
    public static String actionDownloadTaskDone = "ACTION_DOWNLOAD_TASK_DONE";
    private static boolean downloading;
    private static boolean serviceCreated;

    /**
     * Returns false when starting throws; the exception is logged, not rethrown. From Android O
     * on, startForegroundService requires the service to call startForeground soon after starting.
     */
    public static boolean start(Context context, String action) {
        boolean started = true;
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            if (ServiceUtils.isOreoOrAbove()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            AppConfig.d("DownloadService", "e1: " + e);
            started = false;
        }
        return started;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static boolean isServiceCreated() {
        return serviceCreated;
    }

    private void showForegroundNotification(String msg) {
        // Posts the factory-built notification under id 16666, so repeated progress updates reuse
        // one notification.
        NotificationUtils.startForeground(this, 16666, NotificationFactory.getInstance().getBuilder(getApplicationContext()).build(), 1);
        downloading = true;
    }

    public static void stop(Context context, String action, Bundle bundle) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            if (action != null) {
                intent.setAction(action);
            }
            context.stopService(intent);
            // The flags are cleared here at once, so isDownloading and isServiceCreated read false
            // straight after this call.
            serviceCreated = false;
            downloading = false;
        } catch (Exception e) {
            AppConfig.logError("DownloadService", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        serviceCreated = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        serviceCreated = false;
        downloading = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        AppConfig.d("DownloadService", "onStartCommand:" + action);
        if (action != null && isServiceCreated()) {
            if (actionUpdateProgress.equals(action)) {
                showForegroundNotification(null);
                // 1 is START_STICKY, so the system restarts the service if it is killed during
                // updates; the other paths return 2, START_NOT_STICKY.
                return 1;
            } else if (actionDownloadTaskDone.equals(action)) {
                showForegroundNotification(null);
                // One second later the service leaves foreground mode but keeps its notification
                // and both flags true, and it is not stopped.
                DelayedExecutor.getInstance().postDelayed(() -> finishDownload(false, false), 1000);
            }
        }
        return 2;
    }

    private void finishDownload(boolean removeNotification, boolean terminate) {
        // With terminate true the notification is removed, both flags are cleared and the service
        // stops itself.
        stopForeground(removeNotification);
        downloading = !terminate;
        serviceCreated = !terminate;
        if (terminate) {
            stopSelf();
        }
    }

    @Override
    public void onTimeout(int startId) {
        AppConfig.d("DownloadService", "onTimeout ... startId: " + startId);
        // The platform calls this when the foreground service exceeds its time limit.
        finishDownload(true, true);
        super.onTimeout(startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        AppConfig.d("DownloadService", "onTimeout ... startId: " + startId + " fgsType: " + fgsType);
        finishDownload(true, true);
        super.onTimeout(startId, fgsType);
    }
}
