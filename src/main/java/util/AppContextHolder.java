package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application for code that has no context of its own, and tracks the app's live
 * activities through activity lifecycle callbacks.
 */
public class AppContextHolder {

    /** Told whenever the number of started or live activities changes. */
    public interface PackageCountListener {
        void onPackageCountChanged(PackageCountInfo packageCountInfo);
    }

    /**
     * The activity counts at one change. The installed count is the started (visible) activities,
     * the pending count the activities that are alive but not started; together they are all
     * live activities.
     */
    public static class PackageCountInfo {
        private final Context context;
        private final int installedCount;
        private final int pendingCount;

        PackageCountInfo(Context context, int installedCount, int pendingCount) {
            this.context = context;
            this.installedCount = installedCount;
            this.pendingCount = pendingCount;
        }

        /** The activity whose lifecycle change caused this report. */
        public Context getContext() {
            return context;
        }

        public int getInstalledCount() {
            return installedCount;
        }

        public int getPendingCount() {
            return pendingCount;
        }
    }

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private volatile Application application;
    // Live activities in creation order; touched only on the main thread.
    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;
    private Activity currentActivity;
    private final List<PackageCountListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    private volatile boolean policyAccepted;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            notifyListeners(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            notifyListeners(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            notifyListeners(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (currentActivity == activity) {
                currentActivity = null;
            }
            notifyListeners(activity);
        }
    };

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        setApplication(application);
    }

    /** Keeps the application and starts tracking its activities; a repeated call is ignored. */
    public void setApplication(Application application) {
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    /** Null until init or setApplication has run. */
    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    /** The last resumed activity that is still alive, or null when there is none. */
    public Context getCurrentContext() {
        return currentActivity;
    }

    /** Finishes every live activity, which closes the app's UI. */
    public void release() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void registerListener(PackageCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(PackageCountListener listener) {
        listeners.remove(listener);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isPolicyAccepted() {
        return policyAccepted;
    }

    public void setPolicyAccepted(boolean policyAccepted) {
        this.policyAccepted = policyAccepted;
    }

    private void notifyListeners(Activity activity) {
        PackageCountInfo info = new PackageCountInfo(activity, startedCount, activities.size() - startedCount);
        for (PackageCountListener listener : listeners) {
            listener.onPackageCountChanged(info);
        }
    }
}
