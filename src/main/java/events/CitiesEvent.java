package events;

import java.util.List;

/**
 * A list of cities for AddCityActivity. The list may be null or empty.
 */
public class CitiesEvent {

    private final List cities;

    public CitiesEvent(List cities) {
        this.cities = cities;
    }

    public List getCities() {
        return cities;
    }
}
