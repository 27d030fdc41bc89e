package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import net.fast.web.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.weather.WeatherDatabase;
import app.weather.model.WeatherInfo;
import model.CityRecord;
import weather.WeatherCache;
import weather.WeatherServer;
import weather.WeatherTestSupport;

/** The weather screen fetches the forecast again when the stored one is older than its refresh time. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.freshApp();
        server = WeatherTestSupport.startWeatherServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void staleForecastIsFetchedAgainAndFreshOneIsNot() throws Exception {
        CityRecord london = WeatherTestSupport.storeLondon();
        // An old forecast, stored three hours ago (the refresh time is two hours).
        List<WeatherInfo> stored = WeatherDatabase.getInstance().getDailyWeather();
        WeatherInfo current = WeatherDatabase.getInstance().getCurrentWeather();
        current.put("tempC", "-7");
        stored.add(0, current);
        WeatherDatabase.getInstance().saveWeather(london, stored);
        WeatherCache.getInstance().setLastWeatherTime(london, System.currentTimeMillis() - 3 * 3600 * 1000L);

        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
        TextView temperature = weather.get().findViewById(R.id.tv_temperature);
        WeatherTestSupport.waitFor(() -> server.getForecastCount() == 2 && "4".contentEquals(temperature.getText()));
        assertEquals("4", WeatherDatabase.getInstance().getCurrentWeather().get("tempC"));
        weather.destroy();

        // Now the stored forecast is fresh: opening the screen asks for none.
        ActivityController<WeatherActivity> again = Robolectric.buildActivity(WeatherActivity.class).setup();
        TextView shown = again.get().findViewById(R.id.tv_temperature);
        WeatherTestSupport.waitFor(() -> "4".contentEquals(shown.getText()));
        WeatherTestSupport.settle();
        assertEquals(2, server.getForecastCount());
        again.destroy();
    }
}
