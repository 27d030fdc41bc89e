package com.prisario.adv.request;

import ads.AdManager;

/**
 * Whether an ad may be asked for. Every type and place is allowed while ads are on; once a
 * purchase has turned them off, none is.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    public static boolean isTypeEnabled(int type, String placeKey) {
        return AdManager.isAdsEnabled();
    }

    public static boolean isPlaceAllowed(String key, String placeKey) {
        return AdManager.isAdsEnabled();
    }
}
