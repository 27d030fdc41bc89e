package app.weather.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One weather report, current or for one day, as text values under the service's field names
 * ("tempC", "weatherCode", "date", ...).
 */
public class WeatherInfo {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** Null for a field the report does not have. */
    public String getValue(String key) {
        return values.get(key);
    }

    public String get(String key) {
        return getValue(key);
    }

    /** Drops all values once the screen showing the report is gone. */
    public void close() {
        values.clear();
    }
}
