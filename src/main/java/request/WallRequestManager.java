package request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import appwall.WallOptions;
import util.AppContextHolder;

/**
 * Fetches the gift list from the app wall server (WallServer) under the options given to start.
 */
public class WallRequestManager {

    private static final WallRequestManager INSTANCE = new WallRequestManager();
    private volatile WallOptions options = new WallOptions();

    private WallRequestManager() {
    }

    public static WallRequestManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the options that later requests follow. */
    public void start(WallOptions options) {
        this.options = options;
    }

    /**
     * Blocks while the server answers, so call it off the main thread. Returns null when no
     * request could be made: with onlyWifi set and no Wi-Fi connection, or with no network.
     */
    public List<GiftEntity> requestGifts() {
        Context context = AppContextHolder.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return null;
        }
        if (options.isOnlyWifi() && network.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        return WallServer.fetchGifts();
    }
}
