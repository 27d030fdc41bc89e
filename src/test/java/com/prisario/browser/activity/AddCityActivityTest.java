/*
 * Walks the weather flow from the main screen with the location permission denied. askForLocation
 * sends MainActivity a weather-search intent, builds the WeatherActivity it starts and presses its
 * permission button. The test then denies both permissions, follows the AddCityActivity that the
 * denial starts, searches a local WeatherServer for a city and picks the first result. It finally
 * checks the stored city and forecast, the values a fresh WeatherActivity shows and the
 * notification the main screen posts. setUp resets the app state and starts the server, and
 * tearDown stops it, so each test works against its own server and request counts.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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

import java.time.Duration;

import app.browser.AppPreferences;

import app.weather.WeatherDatabase;
import weather.WeatherServer;
import weather.WeatherTestSupport;

/**
 * With the location denied on the weather screen, the city entry opens; a city searched by name
 * and picked from the results is fetched, stored and shown, on the weather screen and in the
 * main screen's weather notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddCityActivityTest {

    /**
     * Local server that answers the app's city search and forecast requests and counts each kind,
     * so the test can check how many requests were sent.
     */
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

    /** The notification bar's weather button opens the weather screen, whose button asks for the location. */
    static ActivityController<WeatherActivity> askForLocation(ActivityController<MainActivity> main) {
        // newIntent delivers the search-type extra to the MainActivity that is already running;
        // the intent it starts in reply is used to build the weather screen.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_search_type", "weather_type"));
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        weather.get().findViewById(R.id.btn_permission).performClick();
        return weather;
    }

    @Test
    public void withTheLocationDeniedTheCityIsNamedByHandAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notification switch is turned on before MainActivity starts, because the end of the
        // test reads the weather notification it posts.
        AppPreferences.getInstance().putBoolean2("prisario_notification_on_off", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        WeatherActivity asking = askForLocation(main).get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // The denial is fed back with the same request code the permission request carried, one
        // result for each of the two requested permissions.
        assertEquals(3050, request.requestCode);
        asking.onRequestPermissionsResult(3050, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The denial makes the weather screen start AddCityActivity, which is the next started
        // intent.
        Intent entry = shadowOf(asking).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), entry.getComponent().getClassName());
        ActivityController<AddCityActivity> add = Robolectric.buildActivity(AddCityActivity.class, entry).setup();
        AddCityActivity activity = add.get();

        // An empty name sends nothing.
        activity.findViewById(R.id.search_go).performClick();
        // settle gives any request a chance to reach the server before its search count is read.
        WeatherTestSupport.settle();
        assertEquals(0, server.getSearchCount());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("Lon");
        activity.findViewById(R.id.search_go).performClick();
        RecyclerView results = activity.findViewById(R.id.add_city_list);
        // The partial name "Lon" yields two results from the server; layout then binds the row
        // views so that the first row can be read and clicked.
        WeatherTestSupport.waitFor(() -> results.getAdapter().getItemCount() == 2);
        WeatherTestSupport.layout(results);
        View first = results.getChildAt(0);
        assertEquals("London, City of London, Greater London (United Kingdom)",
                ((TextView) first.findViewById(R.id.text)).getText().toString());

        // Picking a result fetches that city's weather and stores it, finishes the entry screen
        // and starts WeatherActivity; the wait ends once current weather is stored.
        first.performClick();
        WeatherTestSupport.waitFor(() -> WeatherDatabase.getInstance().getCurrentWeather() != null);
        assertTrue(activity.isFinishing());
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        add.destroy();
        assertEquals("London", WeatherDatabase.getInstance().getCities().getName());
        // The stored forecast holds five days, one more than the list below shows.
        assertEquals(5, WeatherDatabase.getInstance().getDailyWeather().size());

        // This WeatherActivity is built without an intent and reads the stored city; its
        // temperature is filled in asynchronously, so the test waits for "4" before reading the
        // other fields.
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity screen = weather.get();
        TextView temperature = screen.findViewById(R.id.tv_temperature);
        WeatherTestSupport.waitFor(() -> "4".contentEquals(temperature.getText()));
        assertEquals("London", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // High and low are shown as high℃/low℃, here 4 and -4.
        assertEquals("4℃/-4℃", ((TextView) screen.findViewById(R.id.tv_high_low)).getText().toString());
        assertEquals("5km/h", ((TextView) screen.findViewById(R.id.tv_wind_speed)).getText().toString());
        assertEquals("0%", ((TextView) screen.findViewById(R.id.tv_precip)).getText().toString());
        assertEquals("60%", ((TextView) screen.findViewById(R.id.tv_humidity)).getText().toString());
        assertEquals("1010mbar", ((TextView) screen.findViewById(R.id.tv_pressure)).getText().toString());
        // Five days came; the list leaves the last out.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.rv_aqi_list)).getAdapter().getItemCount());
        // The stored forecast is fresh, so opening the screen asked for no other.
        assertEquals(1, server.getForecastCount());
        weather.destroy();

        // The main screen posts its weather notification five seconds after it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The notification posted under id 1 is read from the notification manager, and its remote
        // views are inflated into a new FrameLayout so the city and temperature texts can be
        // checked.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("London", ((TextView) shown.findViewById(R.id.notification_city)).getText().toString());
        assertEquals("4℃", ((TextView) shown.findViewById(R.id.notification_temperature)).getText().toString());
        // The main screen is taken through pause, stop and destroy so the test ends with its
        // lifecycle completed.
        main.pause().stop().destroy();
    }
}
