package weather;

import android.content.SharedPreferences;

import model.CityRecord;

import util.AppContextHolder;

public class WeatherCache {

    private static volatile WeatherCache instance;
    private SharedPreferences preferences;

    public static WeatherCache getInstance() {
        if (instance == null) {
            synchronized (WeatherCache.class) {
                if (instance == null) {
                    instance = new WeatherCache();
                }
            }
        }

        return instance;
    }

    private WeatherCache() {
        // AppContextHolder must hold the application before the first getInstance, or this throws.
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = AppContextHolder.getInstance().getApplication().getSharedPreferences("http_preference", 0);
    }


    /**
     * Returns 0 when this city was never stored, which isRefreshDue treats as due.
     */
    public long getLastWeatherTime(CityRecord city) {
        return this.preferences.getLong("key_weather_" + city.getCityKey(), 0L);
    }

    /**
     * Remembers when the forecast of this city was last fetched and stored. The store holds one
     * city, so the times of the others are dropped: picking one of them again fetches it anew.
     */
    public void setLastWeatherTime(CityRecord city, long time) {
        this.preferences.edit().clear().putLong("key_weather_" + city.getCityKey(), time).apply();
    }

}
