/*
 * Drives DownloadService through its start command and checks its foreground notification and its
 * two static flags after each kind of command. The start helper builds the service for an intent
 * carrying one action, then runs create and a single start command, so each test receives a
 * service that has already handled that command. Delayed work is released by advancing the main
 * looper, and a timeout is raised by calling onTimeout directly. The static flags isDownloading
 * and isServiceCreated belong to the class rather than to one instance, so each check reads
 * whatever the last command left in them.
 */
package com.android.webviewlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Aims an explicit intent at DownloadService with the given action, then calls create and
     * startCommand with flags 0 and start id 1, so the returned controller holds a service that
     * has handled exactly that one command.
     */
    private ServiceController<DownloadService> start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).setAction(action);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void progressActionPutsServiceInForegroundWithNotification() {
        ShadowService service = shadowOf(start(DownloadService.actionUpdateProgress).get());
        assertEquals(16666, service.getLastForegroundNotificationId());
        assertNotNull(service.getLastForegroundNotification());
        assertTrue(DownloadService.isDownloading());
        assertTrue(DownloadService.isServiceCreated());
    }

    @Test
    public void taskDoneLeavesForegroundAfterOneSecondKeepingNotification() {
        ShadowService service = shadowOf(start(DownloadService.actionDownloadTaskDone).get());
        assertNotNull(service.getLastForegroundNotification());
        assertFalse(service.isForegroundStopped());
        // Advancing the main looper by 1000 ms releases the step posted after the task finished;
        // before it the service is still in the foreground, and afterwards the notification stays
        // while only the foreground state ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(service.isForegroundStopped());
        assertFalse(service.getNotificationShouldRemoved());
        assertFalse(service.isStoppedBySelf());
        assertTrue(DownloadService.isServiceCreated());
    }

    @Test
    public void timeoutRemovesNotificationAndStopsService() {
        DownloadService downloadService = start(DownloadService.actionUpdateProgress).get();
        // The test expects the timeout to end the foreground state, remove the notification, stop
        // the service and clear both static flags.
        downloadService.onTimeout(1);
        ShadowService service = shadowOf(downloadService);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
        assertTrue(service.isStoppedBySelf());
        assertFalse(DownloadService.isDownloading());
        assertFalse(DownloadService.isServiceCreated());
    }

    @Test
    public void commandsBeforeCreateOrAfterStopAreIgnored() {
        // The static stop call runs first, so the command below follows a stop as well as arriving
        // before create.
        DownloadService.stop(RuntimeEnvironment.getApplication(), null, null);
        // The service is built without create, so onStartCommand reaches it before onCreate; a
        // foreground notification id of 0 afterwards shows that nothing was posted.
        DownloadService downloadService = Robolectric.buildService(DownloadService.class).get();
        downloadService.onStartCommand(new Intent(DownloadService.actionUpdateProgress), 0, 1);
        assertEquals(0, shadowOf(downloadService).getLastForegroundNotificationId());
        assertFalse(DownloadService.isDownloading());
    }
}
