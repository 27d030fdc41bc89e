/*
 * Drives the weather screen against a local forecast server, checking two paths. A stored forecast
 * older than the refresh time is fetched again while a fresh one is not, and once location is
 * granted the forecast for the device's reported position is fetched, stored and shown. setUp
 * prepares the app and starts the server before each test, and tearDown stops it, so request
 * counts start from that server's first request. Checks poll with waitFor because the fetches
 * finish off the main thread.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import net.fast.web.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.weather.WeatherDatabase;
import app.weather.model.WeatherInfo;
import model.CityRecord;
import weather.WeatherCache;
import weather.WeatherServer;
import weather.WeatherTestSupport;

/**
 * The weather screen fetches the forecast again when the stored one is older than its refresh
 * time; with the location granted, the forecast of the device's place is fetched and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WeatherRefreshTest {

    /**
     * Counts the forecast requests it serves; the first test reads that count to tell whether
     * opening the screen fetched again.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.freshApp();
        server = WeatherTestSupport.startWeatherServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, because it is an @After method.
        server.stop();
    }

    @Test
    public void staleForecastIsFetchedAgainAndFreshOneIsNot() throws Exception {
        // The current forecast gets temperature -7 and goes first in the daily list, so a later 4
        // on screen can only have come from the server.
        CityRecord london = WeatherTestSupport.storeLondon();
        // An old forecast, stored three hours ago (the refresh time is two hours).
        List<WeatherInfo> stored = WeatherDatabase.getInstance().getDailyWeather();
        WeatherInfo current = WeatherDatabase.getInstance().getCurrentWeather();
        current.put("tempC", "-7");
        stored.add(0, current);
        WeatherDatabase.getInstance().saveWeather(london, stored);
        // 3 * 3600 * 1000 = 10,800,000 ms, so the stored time lies three hours back, past the
        // two-hour refresh time.
        WeatherCache.getInstance().setLastWeatherTime(london, System.currentTimeMillis() - 3 * 3600 * 1000L);

        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
        TextView temperature = weather.get().findViewById(R.id.tv_temperature);
        // The wait needs both the server count at 2 and the label at 4, so the stored -7 value
        // cannot satisfy it.
        WeatherTestSupport.waitFor(() -> server.getForecastCount() == 2 && "4".contentEquals(temperature.getText()));
        // The new value must reach the database as well as the view.
        assertEquals("4", WeatherDatabase.getInstance().getCurrentWeather().get("tempC"));
        weather.destroy();

        // Now the stored forecast is fresh: opening the screen asks for none.
        ActivityController<WeatherActivity> again = Robolectric.buildActivity(WeatherActivity.class).setup();
        TextView shown = again.get().findViewById(R.id.tv_temperature);
        WeatherTestSupport.waitFor(() -> "4".contentEquals(shown.getText()));
        // The count is read only after settle, so it stays at 2 only if the second screen sent no
        // forecast request.
        WeatherTestSupport.settle();
        assertEquals(2, server.getForecastCount());
        again.destroy();
    }

    @Test
    public void withTheLocationGrantedTheDevicesPlaceIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(139.7);
        // The shadow location manager hands this fix out as the GPS provider's last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The returned weather screen is the one whose permission request the shadow recorded.
        ActivityController<WeatherActivity> weather = AddCityActivityTest.askForLocation(main);
        ShadowActivity.PermissionsRequest request = shadowOf(weather.get()).getLastRequestedPermission();
        // Permissions are first granted on the application shadow so later permission checks pass,
        // then the result callback is called by hand with two GRANTED entries that pair by index
        // with requestedPermissions.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        weather.get().onRequestPermissionsResult(3050, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The weather service names the place nearest the device, Tokyo, whose forecast is shown.
        TextView temperature = weather.get().findViewById(R.id.tv_temperature);
        WeatherTestSupport.waitFor(() -> "12".contentEquals(temperature.getText()));
        // The stored city takes the name the weather service gave for the device's position.
        assertEquals("Tokyo", WeatherDatabase.getInstance().getCities().getName());
        weather.destroy();
        // The main screen was resumed by setup, so it is paused, stopped and then destroyed in
        // lifecycle order.
        main.pause().stop().destroy();
    }
}
