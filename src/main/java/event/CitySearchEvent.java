package event;

import java.util.ArrayList;

/**
 * Result of a city search. The list may be null or empty, also when success is true.
 */
public class CitySearchEvent {

    public final ArrayList cities;
    public final boolean success;

    private CitySearchEvent(ArrayList cities, boolean success) {
        this.cities = cities;
        this.success = success;
    }

    public static CitySearchEvent create(ArrayList cities, boolean success) {
        return new CitySearchEvent(cities, success);
    }
}
