package event;

import java.util.ArrayList;

import model.CityRecord;

/**
 * Result of a weather request for one location. hasData is false on failure and for an empty
 * result.
 */
public class WeatherEvent {

    public final ArrayList weather;
    public final CityRecord location;
    public final boolean hasData;

    private WeatherEvent(ArrayList weather, CityRecord location, boolean hasData) {
        this.weather = weather;
        this.location = location;
        this.hasData = hasData;
    }

    public static WeatherEvent create(ArrayList weather, CityRecord location, boolean hasData) {
        return new WeatherEvent(weather, location, hasData);
    }
}
