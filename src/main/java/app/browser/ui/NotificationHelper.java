/*
 * Builds and posts one custom notification (id 1) showing either a weather panel or a search
 * panel, selected by the prisario_notification_type preference. Each tappable area gets its own
 * PendingIntent that opens MainActivity with a key_search_type extra naming the action, so
 * MainActivity works out the action from that string. showNotification posts using data read from
 * WeatherDatabase, and cancelNotification and clearNotification remove the notification by the
 * same id.
 */
package app.browser.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.browser.activity.MainActivity;

import app.compat.ChannelHelper;
import app.weather.util.WeatherCodes;

import app.browser.AppPreferences;
import app.browser.UnitFormatter;
import app.resids.DrawableIds;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.weather.WeatherDatabase;
import model.CityRecord;
import app.weather.model.WeatherInfo;

public class NotificationHelper {
    private NotificationManager notificationManager;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }

    private RemoteViews buildRemoteViews(Context context, CityRecord cityInfo, WeatherInfo weatherInfo) {
        RemoteViews remoteViews;
        int showId;
        // Value 0, which is also the default, selects the weather layout; any other value selects
        // the search layout.
        if (AppPreferences.getInstance().getInt("prisario_notification_type", 0) == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notificationWeather);
            // Missing arguments are filled from WeatherDatabase; if either is still null, the
            // empty-state view is shown instead of weather data.
            if (cityInfo == null) {
                cityInfo = WeatherDatabase.getInstance().getCities();
            }
            if (weatherInfo == null) {
                weatherInfo = WeatherDatabase.getInstance().getCurrentWeather();
            }
            if (cityInfo != null && weatherInfo != null) {
                remoteViews.setViewVisibility(ViewIds.notification_weather_layout, View.VISIBLE);
                remoteViews.setViewVisibility(ViewIds.notification_weather_empty, View.GONE);
                remoteViews.setTextViewText(ViewIds.notification_temperature, UnitFormatter.formatTemperatureForSetting(weatherInfo.getValue("tempC"), true));
                // weatherCode goes through Integer.parseInt, so a non-numeric value throws
                // NumberFormatException and no notification is built.
                remoteViews.setTextViewText(ViewIds.notification_weather_desc, WeatherCodes.getDescription(this.context, Integer.parseInt(weatherInfo.getValue("weatherCode"))));
                remoteViews.setTextViewText(ViewIds.notification_city, cityInfo.getName());
                showId = ViewIds.notification_weather_layout;
            } else {
                remoteViews.setViewVisibility(ViewIds.notification_weather_layout, View.GONE);
                remoteViews.setViewVisibility(ViewIds.notification_weather_empty, View.VISIBLE);
                showId = ViewIds.notification_weather_empty;
            }
            // Whichever of the two views is visible gets the weather tap target, so tapping the
            // empty state opens the app as well.
            remoteViews.setOnClickPendingIntent(showId, createPendingIntent(context, 101, "weather_type"));
            remoteViews.setOnClickPendingIntent(ViewIds.notification_hotspot, createPendingIntent(context, 102, "hotspot"));
            remoteViews.setOnClickPendingIntent(ViewIds.notification_setting, createPendingIntent(context, 103, "setting"));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notificationSearch);
            remoteViews.setOnClickPendingIntent(ViewIds.notification_text_search, createPendingIntent(context, 104, "text_type"));
            remoteViews.setOnClickPendingIntent(ViewIds.notification_hotspot, createPendingIntent(context, 105, "hotspot"));
            remoteViews.setOnClickPendingIntent(ViewIds.notification_voice_search, createPendingIntent(context, 106, "voice_type"));
            remoteViews.setOnClickPendingIntent(ViewIds.notification_setting, createPendingIntent(context, 107, "setting"));
        }
        return remoteViews;
    }

    /**
     * Every call site passes its own request code because PendingIntents whose intents differ only
     * in extras count as the same one; a shared code would let one button's extra overwrite
     * another's. On API 31 and above, a further flag bit is added.
     */
    private PendingIntent createPendingIntent(Context context, int i, String str) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_search_type", str);
        return Build.VERSION.SDK_INT >= 31 ? PendingIntent.getActivity(context, i, intent, 67108864 | 134217728) : PendingIntent.getActivity(context, i, intent, 134217728);
    }

    public void cancelNotification() {
        // Same id as the notify call, so this removes the notification that
        // showWeatherNotification posted.
        this.notificationManager.cancel(1);
    }

    public void clearNotification() {
        cancelNotification();
    }

    public void showNotification() {
        showWeatherNotification(null, null);
    }

    /**
     * The first argument is a CityRecord and the second a WeatherInfo; a null in either makes
     * buildRemoteViews fall back to WeatherDatabase.
     */
    public void showWeatherNotification(CityRecord weatherInfo, WeatherInfo str) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is accepted without resetting the user's
            // settings for it, so repeating this on each post keeps a single channel "1".
            NotificationChannel create = ChannelHelper.create("1", "Channel1", 3);
            create.enableLights(false);
            create.setShowBadge(true);
            this.notificationManager.createNotificationChannel(create);
            builder = new NotificationCompat.Builder(this.context, "1");
        } else {
            // Before API 26 the channel id is ignored, so "default" has no effect there.
            builder = new NotificationCompat.Builder(this.context, "default");
        }
        builder.setCustomContentView(buildRemoteViews(this.context, weatherInfo, str));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        // 4 is above PRIORITY_MAX, which the system clamps it to.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(DrawableIds.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.ic_notification));
        // Tapping the body outside the buttons uses request code 100 and carries the same extra as
        // the text-search button.
        builder.setContentIntent(createPendingIntent(this.context, 100, "text_type"));
        Notification build = builder.build();
        // Keep the notification from being cleared by the user
        build.flags |= 32;
        // Posting again with id 1 replaces the existing notification rather than adding a second
        // one.
        this.notificationManager.notify(1, build);
    }
}
