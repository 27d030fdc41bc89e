package geo;

import java.util.Locale;

public final class GeoUtils {

    private GeoUtils() {
    }

    /**
     * The key a place's weather is stored under: its coordinates to two decimals (about 1 km), so
     * the same place found twice gets the same key. For example 51.517, -0.106 gives "51.52,-0.11".
     */
    public static String toLocationKey(float latitude, float longitude) {
        return String.format(Locale.US, "%.2f,%.2f", latitude, longitude);
    }
}
