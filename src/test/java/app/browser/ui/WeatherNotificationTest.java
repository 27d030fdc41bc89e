/*
 * Stores London as the weather city, builds the weather notification and inflates its RemoteViews
 * to read the text it shows. The notification is looked up by id 1. setUp starts a local weather
 * server, which tearDown stops.
 */
package app.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resids.ViewIds;
import weather.WeatherServer;
import weather.WeatherTestSupport;

/** The weather notification shows the stored city and its current temperature. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        // Points the app's singletons at this test's fresh application before any weather data is
        // stored.
        WeatherTestSupport.freshApp();
        server = WeatherTestSupport.startWeatherServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notificationShowsStoredWeather() throws Exception {
        WeatherTestSupport.storeLondon();
        Application app = RuntimeEnvironment.getApplication();
        new NotificationHelper(app).showNotification();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Applying the RemoteViews inflates the layout the notification would show, so its
        // TextViews can be read by id.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("London", ((TextView) shown.findViewById(ViewIds.notification_city)).getText().toString());
        // The temperature is shown as a whole number followed by ℃.
        assertEquals("4℃", ((TextView) shown.findViewById(ViewIds.notification_temperature)).getText().toString());
    }
}
