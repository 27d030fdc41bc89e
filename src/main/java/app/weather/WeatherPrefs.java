/*
 * Wraps the private SharedPreferences file named weather_sp in a lazily created singleton that
 * offers integer reads and writes.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContextHolder;

public class WeatherPrefs
{

    private SharedPreferences preferences;

    /**
     * volatile lets the double-checked creation publish a fully built instance to threads that
     * skip the lock.
     */
    private static volatile WeatherPrefs instance;

    private WeatherPrefs()
    {

        preferences = AppContextHolder.getInstance().getContext().getSharedPreferences("weather_sp", Context.MODE_PRIVATE);
    }

    public static WeatherPrefs getInstance()
    {
        if (instance == null)
        {
            synchronized (WeatherPrefs.class)
            {
                if (instance == null)
                {
                    instance = new WeatherPrefs();
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int def)
    {
        // Returns def when the key is absent.
        return preferences.getInt(key, def);
    }

    public void putInt2(String key, int value)
    {
        // apply updates the in-memory values at once and writes to disk in the background, so this
        // method reports no failure.
        preferences.edit().putInt(key, value).apply();
    }

}
