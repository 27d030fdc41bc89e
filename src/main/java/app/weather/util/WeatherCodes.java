/*
 * Turns a numeric condition code into user-facing text in two steps: a switch picks a string
 * resource id, then the context resolves that id for its own language. Several codes share one
 * resource through fall-through cases, and any code not listed falls back to an unknown label.
 */
package app.weather.util;

import android.content.Context;

import net.fast.web.browser.R;

/**
 * Text for the numeric weather condition codes of the weather data ("weatherCode": 113 clear,
 * 116 partly cloudy, ... 395 snow with thunder).
 */
public class WeatherCodes {

    /**
     * Takes the code as an int, so a report's text value must be parsed first; for example, 296
     * goes through the light-rain case group and yields that resource's text.
     */
    public static String getDescription(Context context, int weatherCode) {
        return context.getString(getDescriptionRes(weatherCode));
    }

    /**
     * Each code appears under exactly one label, so the order of the cases does not matter; to add
     * a code, put its label in the group whose text it should share.
     */
    private static int getDescriptionRes(int weatherCode) {
        switch (weatherCode) {
            case 113:
                return R.string.weather_clear;
            case 116:
                return R.string.weather_partly_cloudy;
            case 119:
                return R.string.weather_cloudy;
            case 122:
                return R.string.weather_overcast;
            case 143:
            case 248:
            case 260:
                return R.string.weather_fog;
            case 263:
            case 266:
            case 281:
            case 284:
                return R.string.weather_drizzle;
            case 176:
            case 293:
            case 296:
            case 353:
                return R.string.weather_light_rain;
            case 299:
            case 302:
            case 356:
                return R.string.weather_rain;
            case 305:
            case 308:
            case 359:
                return R.string.weather_heavy_rain;
            case 185:
            case 311:
            case 314:
                return R.string.weather_freezing_rain;
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
            case 350:
            case 374:
            case 377:
                return R.string.weather_sleet;
            case 179:
            case 323:
            case 326:
            case 329:
            case 332:
            case 368:
                return R.string.weather_snow;
            case 227:
            case 230:
            case 335:
            case 338:
            case 371:
                return R.string.weather_heavy_snow;
            case 200:
            case 386:
            case 389:
            case 392:
            case 395:
                return R.string.weather_thunder;
            // Any other value, including 0 or a negative number, gets the unknown label rather
            // than an error.
            default:
                return R.string.weather_unknown;
        }
    }
}
