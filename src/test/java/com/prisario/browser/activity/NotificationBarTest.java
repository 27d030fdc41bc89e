/*
 * Turns the notification setting on, starts MainActivity and runs the looper long enough for
 * notification 1 to be posted. bar inflates that notification's remote views into a throwaway
 * layout so its buttons can be clicked. tap sends the intent a click started to the running main
 * screen through newIntent and returns whatever the main screen starts in turn. The test checks
 * the weather layout's buttons, switches to the search layout in NotificationActivity and then
 * checks the search buttons.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.browser.AppPreferences;
import app.browser.ui.AppState;
import app.resids.ViewIds;

/** The search bar in the notification shade, shown when its setting is on; its buttons open what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationBarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    private View bar() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call inflates a fresh view from the notification posted under id 1, so it reflects
        // the latest repost.
        return shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the posted notification; the intent it sends reaches the running main screen. */
    private Intent tap(int buttonId) {
        bar().findViewById(buttonId).performClick();
        // The click's intent is recorded on the application's shadow; passing it to newIntent
        // delivers it to the main screen already running.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the main screen handled the intent itself without starting a screen.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // A null intent maps to null, so assertNull can check that nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void notificationBarButtonsOpenWhatTheyName() {
        // Written before the screen is built, so both are in place when it starts.
        AppPreferences.getInstance().putBoolean2("prisario_notification_on_off", true);
        AppPreferences.getInstance().putInt3("prisario_notification_type", 0);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Six seconds of looper time lets delayed startup work post the notification before bar
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Weather layout: the weather, or its placeholder when no city is stored, takes the weather tap.
        int weather = bar().findViewById(ViewIds.notification_weather_layout).getVisibility() == View.VISIBLE
                ? ViewIds.notification_weather_layout : ViewIds.notification_weather_empty;
        assertEquals(WeatherActivity.class.getName(), screen(tap(weather)));
        // The hotspot button starts no screen; the current tab loads a page instead, checked next.
        assertNull(tap(ViewIds.notification_hotspot));
        assertEquals("https://news.google.com/", shadowOf(AppState.getInstance().getCurrentWebView()).getLastLoadedUrl());
        Intent setting = tap(ViewIds.notification_setting);
        assertEquals(NotificationActivity.class.getName(), screen(setting));

        // The user picks the search layout there; the main screen reposts the notification.
        Robolectric.buildActivity(NotificationActivity.class, setting).setup().get()
                .findViewById(ViewIds.notificationTypeAlternate).performClick();
        // Runs the repost before bar is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchActivity.class.getName(), screen(tap(ViewIds.notification_text_search)));
        Intent voice = tap(ViewIds.notification_voice_search);
        assertEquals(SearchActivity.class.getName(), screen(voice));
        // Voice search opens the same screen as text search but sets this extra; the false default
        // makes a missing extra fail.
        assertTrue(voice.getBooleanExtra("auto_start_voice_recognition", false));
    }
}
