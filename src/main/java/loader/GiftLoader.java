package loader;

import android.os.Handler;
import android.os.Looper;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import data.GiftDao;
import executor.BackgroundExecutor;
import gift.GiftResult;
import query.InstallChecker;
import request.WallRequestManager;

/**
 * Loads the gift list from local storage or from the server on the background executor, and
 * reports to its callback on the main thread. A server answer is stored, so the next
 * loadFromLocal sees it. Only one server request runs at a time.
 */
public class GiftLoader {

    public static final int LOAD_LOCAL = 0;
    public static final int LOAD_SERVER = 1;

    private final GiftLoadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    public GiftLoader(GiftLoadCallback callback) {
        this.callback = callback;
    }

    public void loadFromLocal() {
        callback.onGiftLoadBegin(LOAD_LOCAL);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final GiftResult result = toResult(GiftDao.getInstance().load());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGiftLoadEnd(LOAD_LOCAL, result);
                    }
                });
            }
        });
    }

    /** Asks the server for the gift list, unless a request is already running. */
    public void requestUpdate() {
        if (running) {
            return;
        }
        running = true;
        callback.onGiftLoadBegin(LOAD_SERVER);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<GiftEntity> gifts = WallRequestManager.getInstance().requestGifts();
                GiftResult result = null;
                if (gifts != null) {
                    result = toResult(GiftDao.getInstance().save(gifts));
                    UpdateConfig.setLastUpdateTime(System.currentTimeMillis());
                }
                final GiftResult loaded = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        callback.onGiftLoadEnd(LOAD_SERVER, loaded);
                    }
                });
            }
        });
    }

    public void refresh() {
        requestUpdate();
    }

    /** True while a server request runs. */
    public boolean isRunning() {
        return running;
    }

    /** Marks each gift installed or not as the device says, then wraps the list. */
    private static GiftResult toResult(List<GiftEntity> gifts) {
        new InstallChecker().check(gifts);
        GiftResult result = new GiftResult();
        result.getEntities().addAll(gifts);
        return result;
    }
}
