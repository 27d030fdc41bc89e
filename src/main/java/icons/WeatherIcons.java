package icons;

import android.content.Context;

import net.fast.web.browser.R;

import app.weather.model.WeatherInfo;
import app.weather.util.WeatherCodes;

/**
 * Icons and text for the weather condition codes of the weather data (113 clear, 116 partly
 * cloudy, ... 395 snow with thunder).
 */
public abstract class WeatherIcons {

    public static int getIconRes(int weatherCode, boolean daytime) {
        switch (weatherCode) {
            case 113:
                return daytime ? R.drawable.weather_icon_clear_day : R.drawable.weather_icon_clear_night;
            case 143:
            case 248:
            case 260:
                return R.drawable.weather_icon_fog;
            case 176: case 185: case 263: case 266: case 281: case 284: case 293: case 296: case 299:
            case 302: case 305: case 308: case 311: case 314: case 353: case 356: case 359:
                return R.drawable.weather_icon_rain;
            case 179: case 182: case 227: case 230: case 317: case 320: case 323: case 326: case 329:
            case 332: case 335: case 338: case 350: case 362: case 365: case 368: case 371: case 374: case 377:
                return R.drawable.weather_icon_snow;
            case 200: case 386: case 389: case 392: case 395:
                return R.drawable.weather_icon_thunder;
            default:
                return R.drawable.weather_icon_cloudy;
        }
    }

    /**
     * Whether the report was observed by day (6 AM to 6 PM), read from its observation_time such
     * as "03:15 PM"; a report without a readable time counts as day.
     */
    public static boolean isDaytime(WeatherInfo weather) {
        String time = weather.get("observation_time");
        try {
            int hour = Integer.parseInt(time.substring(0, time.indexOf(':')).trim()) % 12;
            if (time.trim().toUpperCase().endsWith("PM")) {
                hour += 12;
            }
            return hour >= 6 && hour < 18;
        } catch (Exception e) {
            return true;
        }
    }

    public static String getDescription(Context context, int weatherCode) {
        return WeatherCodes.getDescription(context, weatherCode);
    }
}
