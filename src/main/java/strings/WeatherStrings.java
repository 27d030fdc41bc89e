package strings;

import net.fast.web.browser.R;

/**
 * String ids of the weather data.
 */
public abstract class WeatherStrings {
    /** The name of a place the search service found but did not name. */
    public static int currentLocation = R.string.weather_current_location;
}
