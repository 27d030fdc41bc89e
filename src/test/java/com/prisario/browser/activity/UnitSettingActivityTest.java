/*
 * Checks that units picked on the unit screen show at once on a weather screen that is already
 * open, and that the back arrow closes the unit screen. Before each test WeatherTestSupport resets
 * the app and starts a local weather server, which is stopped afterwards. The test stores London,
 * waits for the first report, then picks each unit through its dialog and reads the weather
 * screen's text again without reopening it.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.fast.web.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import weather.WeatherServer;
import weather.WeatherTestSupport;

/** A unit picked on the unit screen shows on the open weather screen at once; the back arrow leaves the screen. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingActivityTest {

    /**
     * Started for each test in setUp and stopped in tearDown, so every test gets a server of its
     * own.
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

    @Test
    public void changedUnitsReachTheWeatherScreen() throws Exception {
        WeatherTestSupport.storeLondon();
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
        TextView temperature = weather.get().findViewById(R.id.tv_temperature);
        // Waits for the first report to show 4 in the default unit, so the values below are
        // conversions of data already loaded.
        WeatherTestSupport.waitFor(() -> "4".contentEquals(temperature.getText()));

        ActivityController<UnitSettingActivity> units = Robolectric.buildActivity(UnitSettingActivity.class).setup();
        pick(units.get(), R.id.temperatureItem, "℉");
        pick(units.get(), R.id.windSpeedItem, "m/s");
        pick(units.get(), R.id.pressureItem, "kPa");

        assertEquals("℉", ((TextView) units.get().findViewById(R.id.temperatureValue)).getText().toString());
        // Both screens stay open, so the change reaches the weather screen without a reload; 4
        // degrees Celsius is 4 × 9/5 + 32 = 39.2 °F, shown as 39.
        assertEquals("39", temperature.getText().toString());
        assertEquals("39℉/24℉", ((TextView) weather.get().findViewById(R.id.tv_high_low)).getText().toString());
        assertEquals("1.4m/s", ((TextView) weather.get().findViewById(R.id.tv_wind_speed)).getText().toString());
        assertEquals("101.0kPa", ((TextView) weather.get().findViewById(R.id.tv_pressure)).getText().toString());
        // The top bar's back arrow closes the screen.
        ViewGroup bar = units.get().findViewById(R.id.toolbar);
        // The back arrow is found as the toolbar's ImageButton child rather than by id, and every
        // ImageButton in the bar is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(units.get().isFinishing());
        // Both controllers are destroyed so neither screen outlives the test.
        units.destroy();
        weather.destroy();
    }

    /** Opens a unit row's dialog, checks the option and confirms. */
    private static void pick(UnitSettingActivity activity, int row, String option) throws Exception {
        activity.findViewById(row).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) WeatherTestSupport.findText(root, option).getParent()).performClick();
        WeatherTestSupport.findText(root, activity.getString(R.string.confirm)).performClick();
        WeatherTestSupport.settle();
    }
}
