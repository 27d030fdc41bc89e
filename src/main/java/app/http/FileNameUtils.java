package app.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.net.NetworkConfig;
import app.request.DownloadSource;

/**
 * Builds download requests and names files after their links.
 */
public final class FileNameUtils {

    private static final FileNameUtils INSTANCE = new FileNameUtils();

    private Context context;
    private NetworkConfig config = new NetworkConfig.Builder().build();
    private int retryCount;

    private FileNameUtils() {
    }

    /** The HTTP settings of downloads, which App.onCreate sets up. */
    public static FileNameUtils getInstance() {
        return INSTANCE;
    }

    public FileNameUtils init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public FileNameUtils setConfig(NetworkConfig config) {
        this.config = config;
        return this;
    }

    /** How many more times a failed request is tried. */
    public FileNameUtils setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public NetworkConfig getConfig() {
        return config;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public static DownloadSource fromUrl(String url) {
        return new DownloadSource(url);
    }

    /**
     * The last segment of the link's path, decoded, so "https://h/a/b%20c.zip?x=1" gives
     * "b c.zip". A link without a path segment gives its host, and a link without either gives
     * "download".
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "download";
        }
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = uri.getHost();
        }
        return TextUtils.isEmpty(name) ? "download" : name;
    }
}
