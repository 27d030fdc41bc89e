package loader;

import gift.GiftResult;

/**
 * Told by GiftLoader when a load begins and ends. The load type is GiftLoader.LOAD_LOCAL (0) or
 * GiftLoader.LOAD_SERVER (1); a null result means the load failed.
 */
public interface GiftLoadCallback {

    void onGiftLoadBegin(int loadType);

    void onGiftLoadEnd(int loadType, GiftResult result);
}
