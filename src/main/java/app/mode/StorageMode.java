package app.mode;

import android.os.Build;
import android.os.Environment;

/**
 * The storage model the system gives the app on shared external storage.
 */
public class StorageMode {
    private static final StorageMode instance = new StorageMode();

    private StorageMode() {
    }

    public static StorageMode getInstance() {
        return instance;
    }

    /**
     * Whether the app still has the legacy (pre-scoped) view of shared storage. Before Android 10
     * there is no other model, so this is always true there.
     */
    public boolean isLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }
}
