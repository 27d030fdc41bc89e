/*
 * Formats weather values as display strings in a target unit. Pressure is taken as hPa, speed as
 * km/h and temperature as Celsius. A number that fails to parse, or any unit not handled by the
 * switch, makes each method return the original text with its base-unit suffix.
 * formatTemperatureForSetting picks the temperature unit from the stored weather preference and
 * then delegates to formatTemperature.
 */
package app.browser;

import com.prisario.browser.activity.UnitSettingActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.weather.WeatherPrefs;

public abstract class UnitFormatter {
    /**
     * For example, 1000 hPa gives "0.987atm", "100.0kPa" or "750.0mmHg". Any other unit returns
     * "1000mbar", since 1 mbar equals 1 hPa.
     */
    public static String convertPressure(String value, String unit) {
        try {
            float hpa = Float.valueOf(value);
            DecimalFormat df = new DecimalFormat("0.0");
            switch (unit) {
                case "atm":
                    // 1 hPa = 0.0009869 atm
                    df = new DecimalFormat("0.000");
                    return df.format(hpa * 0.0009869) + "atm";
                case "kPa":
                    // 1 hPa = 0.1 kPa
                    return df.format(hpa * 0.1F) + "kPa";
                case "mmHg":
                    // 1 hPa = 0.75 mmHg
                    return df.format(hpa * 0.75F) + "mmHg";
            }
        } catch (Exception ignored) {
        }
        return value + "mbar";
    }


    public static String convertTemperatureRange(String low, String high, String separator, String unit) {
        try {
            float l = Float.valueOf(low);
            float h = Float.valueOf(high);
            switch (unit) {
                case "℉":
                    // The int cast truncates toward zero rather than rounding. For example, 21.5℃
                    // gives 70.7 and prints 70℉, and -18℃ gives -0.4 and prints 0℉.
                    int lf = (int) (l * 1.8f + 32);
                    int hf = (int) (h * 1.8f + 32);
                    return lf + "℉" + separator + hf + "℉";
            }
        } catch (Exception ignored) {
        }
        return low + "℃" + separator + high + "℃";
    }

    public static String formatTemperature(String value, String unit, boolean symbol) {
        try {
            float sc = Float.valueOf(value);
            switch (unit) {
                case "℉":
                    int lf = (int) (sc * 1.8f + 32);
                    return lf + (symbol ? "℉" : "");
            }
        } catch (Exception ignored) {
        }
        return value + (symbol ? "℃" : "");
    }

    public static String formatTemperatureForSetting(String value, boolean symbol) {
        int unitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        // The modulo wraps a stored index that is past the end of the array. For example, with two
        // units an index of 3 selects entry 1.
        String unit = UnitSettingActivity.temperatureUnits[unitIndex % UnitSettingActivity.temperatureUnits.length];
        return formatTemperature(value, unit, symbol);
    }

    public static String convertSpeed(String value, String unit) {
        try {
            float sc = Float.valueOf(value);
            DecimalFormat df = new DecimalFormat("0.0");
            switch (unit) {
                case "miles/h":
                    // For example, 100 km/h gives "62.0miles/h" and 36 km/h gives "10.0m/s".
                    return df.format(sc * 0.62F) + "miles/h";
                case "m/s":
                    return df.format(sc / 3.6F) + "m/s";
            }
        } catch (Exception ignored) {
        }
        return value + "km/h";
    }
}
