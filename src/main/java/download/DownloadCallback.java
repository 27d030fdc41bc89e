package download;

/**
 * Asks the screen that set it for the storage permission a download needs.
 */
public interface DownloadCallback {
    void onPermissionRequired();

    default void requestPermission() {
        onPermissionRequired();
    }
}
