package loader;

/**
 * Told by GiftDataSource when a server load starts and ends, and when the held gifts change.
 */
public interface GiftListener {

    void onLoadStarted();

    void onLoadFinished();

    void onGiftsChanged();
}
