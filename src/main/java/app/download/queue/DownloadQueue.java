package app.download.queue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.service.DownloadController;
import app.model.DownloadRecord;
import app.request.DownloadSource;

/**
 * All download tasks of the process by tag, each with its controller. At most three download at
 * once; the others wait.
 */
public class DownloadQueue {
    private static volatile DownloadQueue instance;
    private final Map<String, DownloadController> controllers = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private DownloadQueue() {
    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * A new task for the link, not yet stored: set it up with the controller's setters, then
     * withDefaults() stores it and start() queues it.
     */
    public static DownloadController createTask(String tag, DownloadSource source) {
        DownloadRecord task = new DownloadRecord();
        task.tag = tag;
        task.url = source.url;
        return getInstance().add(task);
    }

    /**
     * Controllers for records read from the task table (a task already known keeps its
     * controller). A task that was waiting or loading when the process ended is marked paused.
     */
    public static List<DownloadController> saveTasks(List<DownloadRecord> tasks) {
        List<DownloadController> result = new ArrayList<>();
        for (DownloadRecord task : tasks) {
            result.add(save(task));
        }
        return result;
    }

    public static DownloadController save(DownloadRecord task) {
        DownloadController existing = getInstance().findByTag(task.tag);
        if (existing != null) {
            return existing;
        }
        if (task.status == DownloadController.WAITING || task.status == DownloadController.LOADING) {
            task.status = DownloadController.PAUSE;
        }
        return getInstance().add(task);
    }

    private synchronized DownloadController add(DownloadRecord task) {
        DownloadController controller = new DownloadController(task, executor);
        controllers.put(task.tag, controller);
        return controller;
    }

    public synchronized DownloadController findByTag(String tag) {
        return controllers.get(tag);
    }

    public DownloadController getTask(String tag) {
        return findByTag(tag);
    }

    /** Drops the task from the queue; its controller's delete() calls this. */
    public synchronized void remove(String tag) {
        controllers.remove(tag);
    }

    public void deleteAll(boolean deleteFiles) {
        List<DownloadController> all;
        synchronized (this) {
            all = new ArrayList<>(controllers.values());
        }
        for (DownloadController controller : all) {
            controller.delete(deleteFiles);
        }
    }
}
