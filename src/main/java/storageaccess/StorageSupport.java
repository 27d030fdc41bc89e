package storageaccess;

import app.mode.StorageMode;

/**
 * What the system lets the app do with shared storage.
 */
public final class StorageSupport {

    private static final StorageSupport INSTANCE = new StorageSupport();

    private StorageSupport() {
    }

    public static StorageSupport getInstance() {
        return INSTANCE;
    }

    /**
     * True when downloads may go to a plain path chosen by the app (legacy storage), so the
     * default/custom choice applies; otherwise a folder is picked through the storage access
     * framework.
     */
    public boolean isCustomStorage() {
        return StorageMode.getInstance().isLegacy();
    }
}
