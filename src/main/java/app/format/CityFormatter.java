package app.format;

import android.text.TextUtils;

import model.CityRecord;

public final class CityFormatter {

    private CityFormatter() {
    }

    /**
     * One line for a found city: its name, then region and country where known, e.g.
     * "Springfield, Illinois, USA".
     */
    public static String format(CityRecord city) {
        StringBuilder builder = new StringBuilder(city.getName());
        if (!TextUtils.isEmpty(city.getRegion())) {
            builder.append(", ").append(city.getRegion());
        }
        if (!TextUtils.isEmpty(city.getCountry())) {
            builder.append(", ").append(city.getCountry());
        }
        return builder.toString();
    }
}
