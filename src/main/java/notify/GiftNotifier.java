/*
 * Relays gift-source events to the registered listeners on the main thread. onLoadStarted clears a
 * flag, and onGiftsChanged sets it. onLoadFinished reads that flag and posts onGiftsUpdated or
 * onGiftsFailed to each state callback. onGiftsChanged also posts onDataChanged to each
 * data-change listener.
 */
package notify;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.wall.GiftDataSource;
import loader.GiftListener;

/**
 * Passes the gift source's news on to the registered listeners, always on the main thread.
 * A server load that changed the gifts ends with onGiftsUpdated; one that did not, with
 * onGiftsFailed.
 */
public class GiftNotifier implements GiftListener {

    /**
     * Copy-on-write lists let a listener add or remove itself during a notification. The add
     * methods refuse duplicates, so each listener hears an event once.
     */
    private final List<GiftDataSource.DataChangeListener> dataChangeListeners = new CopyOnWriteArrayList<>();
    private final List<GiftDataSource.GiftStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True when onGiftsChanged ran since the last onLoadStarted. A load that brought no change is
     * reported as failed.
     */
    private boolean changedDuringLoad;

    public void addDataChangeListener(GiftDataSource.DataChangeListener listener) {
        if (!dataChangeListeners.contains(listener)) {
            dataChangeListeners.add(listener);
        }
    }

    public void removeDataChangeListener(GiftDataSource.DataChangeListener listener) {
        dataChangeListeners.remove(listener);
    }

    public void addStateCallback(GiftDataSource.GiftStateCallback callback) {
        if (!stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
    }

    public void removeStateCallback(GiftDataSource.GiftStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    public void notifyDataChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GiftDataSource.DataChangeListener listener : dataChangeListeners) {
                    listener.onDataChanged();
                }
            }
        });
    }

    @Override
    public void onLoadStarted() {
        changedDuringLoad = false;
    }

    @Override
    public void onLoadFinished() {
        // The flag is copied before posting, so an onLoadStarted that runs first cannot change
        // what this load reports.
        final boolean updated = changedDuringLoad;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GiftDataSource.GiftStateCallback callback : stateCallbacks) {
                    if (updated) {
                        callback.onGiftsUpdated();
                    } else {
                        callback.onGiftsFailed();
                    }
                }
            }
        });
    }

    @Override
    public void onGiftsChanged() {
        changedDuringLoad = true;
        notifyDataChanged();
    }
}
