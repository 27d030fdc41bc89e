/*
 * Checks what WeatherDatabase reads from the city, current_weather and weather tables, resetting
 * its singleton before each test so it opens this test's database. Rows are written through a
 * WeatherDbHelper and read back through WeatherDatabase. Empty tables give null from all three
 * getters rather than empty results.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import app.weather.model.WeatherInfo;
import model.CityRecord;
import util.AppContextHolder;

/** Nothing in the app writes the weather tables yet, so the rows are put in with plain SQL. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    @Before
    public void freshApp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Clears the WeatherDatabase singleton so it is built again on this test's application.
        Field instance = WeatherDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void emptyTablesGiveNothing() {
        assertNull(WeatherDatabase.getInstance().getCities());
        assertNull(WeatherDatabase.getInstance().getCurrentWeather());
        assertNull(WeatherDatabase.getInstance().getDailyWeather());
    }

    @Test
    public void readsTheStoredCityAndWeather() {
        // The helper provides the tables that the INSERT statements below fill, in the database
        // that WeatherDatabase then reads.
        WeatherDbHelper helper = new WeatherDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO city(key_city, city_name, latitude, longitude) VALUES ('k1', 'Lyon', '45.75', '4.85')");
        db.execSQL("INSERT INTO current_weather(observation_time, temp_C, temp_F, weatherCode, windspeedMiles, windspeedKmph,"
                + " winddirDegree, winddir16Point, precipMM, humidity, visibility, pressure, cloudcover, FeelsLikeC, FeelsLikeF)"
                + " VALUES ('06:00 AM', '9', '48', '113', '3', '5', '90', 'E', '0.0', '80', '10', '1015', '0', '8', '46')");
        // A second current row is inserted to show which one getCurrentWeather picks.
        db.execSQL("INSERT INTO current_weather(observation_time, temp_C, temp_F, weatherCode, windspeedMiles, windspeedKmph,"
                + " winddirDegree, winddir16Point, precipMM, humidity, visibility, pressure, cloudcover, FeelsLikeC, FeelsLikeF)"
                + " VALUES ('09:00 AM', '14', '57', '116', '4', '7', '100', 'E', '0.1', '70', '10', '1016', '25', '13', '55')");
        insertDay(db, "2024-05-01", "18", "300");
        insertDay(db, "2024-05-02", "21", "113");
        helper.close();

        // getCities returns a single CityRecord, here the only row, with latitude and longitude
        // kept as strings.
        CityRecord city = WeatherDatabase.getInstance().getCities();
        assertEquals("k1", city.getCityKey());
        assertEquals("Lyon", city.getName());
        assertEquals("45.75", city.getLatitude());
        assertEquals("4.85", city.getLongitude());

        // The last current row is the one returned, with temp_C under the key tempC.
        WeatherInfo current = WeatherDatabase.getInstance().getCurrentWeather();
        assertEquals("09:00 AM", current.get("observation_time"));
        assertEquals("14", current.getValue("tempC"));
        assertEquals("116", current.get("weatherCode"));

        // Daily rows come back in insertion order, one WeatherInfo per row, read by column name.
        List<WeatherInfo> days = WeatherDatabase.getInstance().getDailyWeather();
        assertEquals(2, days.size());
        assertEquals("2024-05-01", days.get(0).get("date"));
        assertEquals("18", days.get(0).get("maxtempC"));
        assertEquals("300", days.get(0).get("weatherCode"));
        assertEquals("2024-05-02", days.get(1).get("date"));
        // chanceofrain is not a parameter of insertDay, so every day carries the fixed 60.
        assertEquals("60", days.get(1).get("chanceofrain"));
    }

    /**
     * Only date, maxtempC and weatherCode are bound to the three placeholders; every other column
     * gets the same fixed value for each day.
     */
    private static void insertDay(SQLiteDatabase db, String date, String maxTempC, String weatherCode) {
        db.execSQL("INSERT INTO weather(date, sunrise, sunset, moonrise, moonset, maxtempC, mintempC, maxtempF, mintempF,"
                + " tempC, tempF, weatherCode, windspeedMiles, windspeedKmph, winddirDegree, winddir16Point, precipMM,"
                + " humidity, visibility, pressure, cloudcover, FeelsLikeC, FeelsLikeF, chanceofrain)"
                + " VALUES (?, '06:10 AM', '08:50 PM', '01:00 AM', '11:00 AM', ?, '9', '64', '48', '15', '59', ?,"
                + " '5', '8', '200', 'SSW', '0.2', '65', '10', '1012', '30', '14', '57', '60')",
                new Object[]{date, maxTempC, weatherCode});
    }
}
