package util;

/**
 * Callback types shared by pickers and background helpers.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /** Receives a picked or created item (a Uri) on the main thread. */
    public interface UriCallback {
        void onResult(Object result);
    }
}
