/*
 * Checks two parts of app start-up under the App application class. A link opened from outside
 * goes through WelcomeActivity, which after its delay forwards the same view intent to
 * MainActivity and raises the app-open count by one. Running App.onCreate again keeps the
 * notification setting while clearing the full-screen flag.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.ads2.AdPrefs;
import app.browser.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppStartTest {

    @Test
    public void linkFromOutsideReachesMainActivityAfterSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Uri link = Uri.parse("https://example.com/page");
        Intent view = new Intent(Intent.ACTION_VIEW, link)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);

        int launches = AdPrefs.getAppOpenCount();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
        // Right after setup the splash has started nothing; the hand-off happens only once the
        // main looper has been advanced by 1500 ms.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Action and data are carried over unchanged, so MainActivity receives the outside link
        // itself.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getData());
        assertTrue(welcome.isFinishing());
        // The splash's enter step counts the launch that the exit's rate prompt waits for.
        assertEquals(launches + 1, AdPrefs.getAppOpenCount());
    }

    @Test
    public void startKeepsTheNotificationSettingAndResetsFullScreen() {
        // Both flags are set to true first; the notification flag is then read with default false
        // and the full-screen flag with default true, so neither check can pass by falling back on
        // its default.
        AppPreferences.getInstance().putBoolean2("prisario_notification_on_off", true);
        AppPreferences.getInstance().putBoolean2("prisario_is_full_sceen", true);

        ((App) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false));
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", true));
    }
}
