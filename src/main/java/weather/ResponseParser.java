/*
 * Turns a response into a parsed value. The text from the body's x() goes to the WeatherJsonParser
 * method chosen by the type given at construction, and a missing body gives null.
 */
package weather;

import d9.b0_2;
import d9.c0_2;

import java.io.IOException;

public class ResponseParser implements p7.a_2 {
    private int type;

    ResponseParser(int type) {
        this.type = type;
    }

    @Override
    public Object f(b0_2 response) throws IOException {
        c0_2 body = response.c();
        if (body == null) {
            return null;
        } else {
            String text = body.x();
            // 0 parseCip, 1 parseIpField, 2 parseFirstSearchResult, 3 parseSearchResults, 4
            // parseWeatherForecast, 5 parseGeoPositions; any other type gives null.
            switch (this.type) {
                case 0:
                    return WeatherJsonParser.parseCip(text);
                case 1:
                    return WeatherJsonParser.parseIpField(text);
                case 2:
                    return WeatherJsonParser.parseFirstSearchResult(text);
                case 3:
                    return WeatherJsonParser.parseSearchResults(text);
                case 4:
                    return WeatherJsonParser.parseWeatherForecast(text);
                case 5:
                    return WeatherJsonParser.parseGeoPositions(text);
                default:
                    return null;
            }
        }
    }
}
