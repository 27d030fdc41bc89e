package weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.browser.AppPreferences;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import suggest.SuggestServer;
import util.AppContextHolder;

/**
 * Shared steps of the weather tests: a fresh application for the weather singletons, the stand-in
 * servers of stubs/ started and named in the preferences, and waiting for answers that come
 * through background threads and the main looper.
 */
public final class WeatherTestSupport {

    private WeatherTestSupport() {
    }

    /** Drops the singletons that hold the previous test's application. */
    public static void freshApp() throws Exception {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        for (Class<?> type : new Class<?>[]{AppPreferences.class, WeatherPrefs.class, WeatherCache.class, WeatherDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts the weather stand-in and points the "weather_server" preference at it. */
    public static WeatherServer startWeatherServer() throws Exception {
        WeatherServer server = WeatherServer.start();
        AppPreferences.getInstance().putString2("weather_server", server.getUrl());
        return server;
    }

    /** Starts the suggestion stand-in and points the "suggest_server" preference at it. */
    public static SuggestServer startSuggestServer() throws Exception {
        SuggestServer server = SuggestServer.start();
        AppPreferences.getInstance().putString2("suggest_server", server.getUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Gives requests in flight time to reach the server, then runs the main looper. */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view showing exactly text under root, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a view tree out on a phone-sized screen, so lists make their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Fetches London's forecast from the server and waits until it is stored. */
    public static model.CityRecord storeLondon() throws InterruptedException {
        model.CityRecord london = new model.CityRecord();
        london.setName("London");
        london.setLatitude("51.517");
        london.setLongitude("-0.106");
        london.setLocationKey(geo.GeoUtils.toLocationKey(51.517f, -0.106f));
        WeatherRequests.fetchWeatherByLatLng(london, false);
        waitFor(() -> WeatherDatabase.getInstance().getCurrentWeather() != null);
        return london;
    }
}
