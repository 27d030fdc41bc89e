package app.request;

/**
 * The link a download task fetches with a GET request.
 */
public class DownloadSource {
    public final String url;

    public DownloadSource(String url) {
        this.url = url;
    }
}
