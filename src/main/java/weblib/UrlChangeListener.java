package weblib;

/**
 * Told the URL of the visible tab whenever it changes.
 */
public interface UrlChangeListener {

    void onUrlChanged(String url);
}
