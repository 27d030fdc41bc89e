/*
 * Holds the current gift list and refreshes it through a GiftLoader, which reports back via
 * onGiftLoadBegin and onGiftLoadEnd. An enabled flag gates everything: while it is off, load
 * results are dropped, queries see an empty list and update checks do nothing. An update is
 * requested when the list is empty or the last update is older than an interval from UpdateConfig.
 * Changes to the list, to install state or to the viewed flag are announced through
 * GiftListener.onGiftsChanged.
 */
package app.wall;

import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import debug.DebugLog;
import executor.BackgroundExecutor;
import gift.GiftResult;
import v4.Preloader;
import loader.GiftListener;
import loader.GiftLoadCallback;
import loader.GiftLoader;
import loader.UpdateConfig;
import query.GiftQuery;
import query.InstallChecker;
import query.PreloadQuery;

public class GiftDataSource implements GiftLoadCallback {

    /**
     * Final and updated in place, through copyFrom, reset and setEntityFlag, rather than replaced.
     */
    private final GiftResult gifts = new GiftResult();
    private final GiftListener listener;
    private final GiftLoader updater;
    private boolean enabled;

    public GiftDataSource(GiftListener listener) {
        this.listener = listener;
        this.updater = new GiftLoader(this);
    }

    @Override
    public void onGiftLoadBegin(int loadType) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftLoadBegin:" + loadType);
        }
        // Only load type 1 is bracketed by onLoadStarted and onLoadFinished.
        if (loadType == 1) {
            listener.onLoadStarted();
        }
    }

    @Override
    public void onGiftLoadEnd(int loadType, GiftResult result) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + loadType + " giftResult:" + (result == null ? "null" : result.toString()));
        }
        // Results that arrive while disabled are dropped, but type 1 still reaches onLoadFinished
        // below.
        if (enabled && result != null) {
            if (result.isEmpty()) {
                // An empty type-0 result leads to checkUpdate, which requests an update if the
                // held list is empty or stale.
                if (loadType == 0) {
                    checkUpdate();
                }
            } else {
                // Images are preloaded before the result replaces the held list and the listener
                // is told.
                result.preloadImages();
                gifts.copyFrom(result);
                listener.onGiftsChanged();
            }
        }
        if (loadType == 1) {
            listener.onLoadFinished();
        }
    }

    public void checkGiftInstallState() {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isUpdating());
        }
        // Skipped while an update is running. The entities are copied before going to the
        // background executor, so the check works on a snapshot. The listener is then called from
        // that background thread when InstallChecker returns a non-empty result.
        if (!isUpdating()) {
            final List<GiftEntity> entities = new ArrayList<>(gifts.getEntities());
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (!new InstallChecker().check(entities).isEmpty()) {
                        listener.onGiftsChanged();
                    }
                }
            });
        }
    }

    /**
     * Same as checkUpdate but measured against subUpdateInterval. For example, if the interval
     * were 3,600,000 ms and the last update two hours ago, the elapsed 7,200,000 ms would exceed
     * it and an update would be requested.
     */
    public void checkSubUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                if (System.currentTimeMillis() - UpdateConfig.lastUpdateTime() > UpdateConfig.subUpdateInterval()) {
                    requestUpdate = true;
                }
            }
            if (DebugLog.isEnabled()) {
                Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
            }
            if (requestUpdate) {
                updater.requestUpdate();
            }
        }
    }

    public void checkUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                if (System.currentTimeMillis() - UpdateConfig.lastUpdateTime() > UpdateConfig.updateInterval()) {
                    requestUpdate = true;
                }
            }
            if (DebugLog.isEnabled()) {
                Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
            }
            if (requestUpdate) {
                updater.requestUpdate();
            }
        }
    }

    public Object queryGifts(GiftQuery query) {
        // When disabled, the query runs over a new empty list, so callers still get a query
        // result.
        return query.execute(enabled ? gifts.getEntities() : new ArrayList<GiftEntity>(0));
    }

    public GiftListener getListener() {
        return listener;
    }

    public int getGiftCount() {
        return gifts.countAvailable();
    }

    public boolean isUpdating() {
        return updater.isRunning();
    }

    public void onInstallStateChanged(final String packageName, final boolean installed) {
        if (DebugLog.isEnabled()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // The listener hears only when setEntityFlag reports a change for packageName.
        if (gifts.setEntityFlag(packageName, installed)) {
            listener.onGiftsChanged();
        }
    }

    /**
     * Marks the held gift equal to gift (same package) as viewed, so its "new" badge goes; with
     * notify, the listener hears that the gifts changed.
     */
    public void markOpened(GiftEntity gift, boolean notify) {
        // Stops at the first equal gift; with no match, nothing changes and no one is notified.
        for (GiftEntity held : gifts.getEntities()) {
            if (held.equals(gift)) {
                held.setViewed(true);
                if (notify) {
                    listener.onGiftsChanged();
                }
                return;
            }
        }
    }

    public void preloadNextGiftPoster(GiftEntity from, boolean equal) {
        if (DebugLog.isEnabled()) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + equal);
        }
        // The query result is cast to a list of gifts; while disabled, the query sees no gifts, so
        // nothing is preloaded.
        List<GiftEntity> nextGifts = (List<GiftEntity>) queryGifts(new PreloadQuery(from, equal));
        for (GiftEntity nextGift : nextGifts) {
            Preloader.preload(nextGift.getPosterUrl());
        }
    }

    /**
     * Acts only on a real change: disabling clears the list and notifies the listener, while
     * enabling calls updater.loadFromLocal. enabled is set before that call, so a result delivered
     * through onGiftLoadEnd is accepted.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (!enabled) {
                gifts.reset();
                listener.onGiftsChanged();
            } else {
                if (DebugLog.isEnabled()) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                updater.loadFromLocal();
            }

        }
        this.enabled = enabled;
    }

    /**
     * Asks the loader to refresh only while enabled.
     */
    public void refreshIfEnabled() {
        if (enabled) {
            updater.refresh();
        }
    }

    public interface GiftStateCallback {

        void onGiftsUpdated();

        void onGiftsFailed();
    }

    public interface DataChangeListener {

        void onDataChanged();
    }
}
