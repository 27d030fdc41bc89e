package adconfig;

import com.google.android.gms.ads.AdRequest;

/**
 * App-wide ad rules. So far only the request every ad load is made with.
 */
public final class AdPolicy {

    private AdPolicy() {
    }

    /** A fresh request for one ad load. */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
