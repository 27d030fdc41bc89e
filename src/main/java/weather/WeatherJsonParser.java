/*
 * Static parsers, reached through ResponseParser's type switch, that turn response text into
 * CityRecord lists, a single CityRecord, an IP string or a list of WeatherInfo. Each catches its
 * own parse errors. Depending on the method, a failure gives null, an empty list or the entries
 * read so far. parseWeatherForecast fills its first entry with fillCurrentConditions and each day
 * with fillDailyForecast, and drops every result if any of them fails.
 */
package weather;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import geo.GeoUtils;

import model.CityRecord;
import app.weather.model.WeatherInfo;

import strings.WeatherStrings;

import util.AppConfig;
import util.AppContextHolder;

public abstract class WeatherJsonParser {

    /**
     * 通过JSON获取位置信息列表
     */
    public static List parseGeoPositions(String json) {
        // Returns a list in every case. Entries without a GeoPosition object are skipped.
        List cities = new ArrayList();

        try {
            JSONArray array = new JSONArray(json);
            for (int index = 0; index < array.length(); ++index) {
                // A non-object entry gives null here, and reading from it throws. That ends the
                // loop in the outer catch, which returns the cities found so far.
                JSONObject jsonItem = array.optJSONObject(index);
                JSONObject geopos = jsonItem.optJSONObject("GeoPosition");
                if (geopos == null) {
                    continue;
                }
                CityRecord record = new CityRecord();
                // optDouble yields NaN for a missing coordinate, which is stored in the record as
                // "NaN".
                float latitude = (float) geopos.optDouble("Latitude");
                float longitude = (float) geopos.optDouble("Longitude");
                record.setLatitude(String.valueOf(latitude));
                record.setLongitude(String.valueOf(longitude));
                record.setLocationKey(GeoUtils.toLocationKey(latitude, longitude));
                // optString gives an empty string for a missing key, so the name falls back from
                // LocalizedName to EnglishName to the current-location string, which is in English
                // when no Application is set.
                String localizedName = jsonItem.optString("LocalizedName");
                if (TextUtils.isEmpty(localizedName)) {
                    localizedName = jsonItem.optString("EnglishName");
                }

                if (TextUtils.isEmpty(localizedName)) {
                    if (AppContextHolder.getInstance().getApplication() == null) {
                        localizedName = "Current location";
                    } else {
                        localizedName = AppContextHolder.getInstance().getApplication().getString(WeatherStrings.currentLocation);
                    }
                }

                record.setName(localizedName);
                // Country and AdministrativeArea are optional, and their names use the same
                // localized-then-English fallback.
                JSONObject country = jsonItem.optJSONObject("Country");
                if (country != null) {
                    record.setCountryId(country.optString("ID"));
                    String countryName = country.optString("LocalizedName");
                    if (TextUtils.isEmpty(countryName)) {
                        countryName = country.optString("EnglishName");
                    }
                    record.setCountryName(countryName);

                }
                JSONObject administrative = jsonItem.optJSONObject("AdministrativeArea");
                if (administrative != null) {
                    String adminName = administrative.optString("LocalizedName");
                    if (TextUtils.isEmpty(adminName)) {
                        adminName = administrative.optString("EnglishName");
                    }
                    record.setAdministrativeArea(adminName);
                }
                cities.add(record);
            }
        } catch (Exception e) {
            AppConfig.logException("JsonUtil", e);
        }
        return cities;
    }

    /**
     * 获取查询结果
     */
    public static ArrayList parseSearchResults(String json) {
        // Null text gives an empty list. A missing search_api or result lands in the outer catch
        // before the loop, which also gives an empty list.
        ArrayList cities = new ArrayList();
        if (json != null) {
            try {
                JSONObject rootJo = new JSONObject(json);
                JSONObject searchJo = rootJo.getJSONObject("search_api");
                JSONArray jsonArray = searchJo.getJSONArray("result");

                for (int index = 0; index < jsonArray.length(); ++index) {
                    // Each entry has its own try, so an entry lacking a field or with an
                    // unparsable coordinate is skipped while the rest are kept. add comes last, so
                    // a half-filled record is never added. Example:
                    // {"areaName":[{"value":"Paris"}],"country":[{"value":"France"}],"region":[{"value":"Ile-de-France"}],"latitude":"48.86","longitude":"2.35"}
                    // gives one record named Paris.
                    try {
                        CityRecord cityBean = new CityRecord();
                        JSONObject jsonArrayJSONObject = jsonArray.getJSONObject(index);
                        String areaName = jsonArrayJSONObject.getJSONArray("areaName").getJSONObject(0).getString("value");

                        cityBean.setName(areaName);
                        String country = jsonArrayJSONObject.getJSONArray("country").getJSONObject(0).getString("value");

                        cityBean.setCountryName(country);
                        String region = jsonArrayJSONObject.getJSONArray("region").getJSONObject(0).getString("value");

                        cityBean.setRegion(region);
                        String latitudeStr = jsonArrayJSONObject.getString("latitude");
                        cityBean.setLatitude(latitudeStr);

                        String longtitudeStr = jsonArrayJSONObject.getString("longitude");
                        cityBean.setLongitude(longtitudeStr);
                        // The coordinate strings are stored as sent and parsed to float only to
                        // build the location key.
                        cityBean.setLocationKey(GeoUtils.toLocationKey(Float.parseFloat(latitudeStr), Float.parseFloat(longtitudeStr)));
                        cities.add(cityBean);

                    } catch (Exception e) {
                        // 跳过无法解析的条目
                    }
                }
            } catch (Exception e) {
                // 解析失败时返回已解析的结果
            }

        }
        return cities;
    }

    // 填充当前天气情况
    private static boolean fillCurrentConditions(WeatherInfo current, JSONObject conditions) {
        // All fifteen keys are required. temp_C and temp_F are stored as tempC and tempF, and the
        // others under their own names. On a missing key it returns false and leaves the values
        // already put, which the caller then discards.
        try {
            current.put("observation_time", conditions.getString("observation_time"));
            current.put("tempC", conditions.getString("temp_C"));
            current.put("tempF", conditions.getString("temp_F"));
            current.put("weatherCode", conditions.getString("weatherCode"));
            current.put("windspeedMiles", conditions.getString("windspeedMiles"));
            current.put("windspeedKmph", conditions.getString("windspeedKmph"));
            current.put("winddirDegree", conditions.getString("winddirDegree"));
            current.put("winddir16Point", conditions.getString("winddir16Point"));
            current.put("precipMM", conditions.getString("precipMM"));
            current.put("humidity", conditions.getString("humidity"));
            current.put("visibility", conditions.getString("visibility"));
            current.put("pressure", conditions.getString("pressure"));
            current.put("cloudcover", conditions.getString("cloudcover"));
            current.put("FeelsLikeC", conditions.getString("FeelsLikeC"));
            current.put("FeelsLikeF", conditions.getString("FeelsLikeF"));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // 查询第一个结果
    public static CityRecord parseFirstSearchResult(String json) {
        // Reads only the latitude and longitude of the first result. Null text, an empty result
        // array or any missing field gives null.
        if (json != null) {
            try {
                JSONObject rootJo = new JSONObject(json);
                JSONObject searchJo = rootJo.getJSONObject("search_api");
                JSONArray jsonArray = searchJo.getJSONArray("result");
                if (jsonArray.length() == 0) {
                    return null;
                }

                CityRecord record = new CityRecord();
                JSONObject onlyItem = jsonArray.getJSONObject(0);
                record.setLatitude(onlyItem.getString("latitude"));
                record.setLongitude(onlyItem.getString("longitude"));
                return record;
            } catch (Exception e) {
                // 解析失败返回null
            }
        }

        return null;
    }

    //解析cip
    public static String parseCip(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                // Cuts from the first { through the first }, so cb({"cip":"x"}); yields
                // {"cip":"x"} and returns x. A missing brace makes substring throw, which gives
                // null. An object holding a nested one is cut at the inner brace and fails to
                // parse.
                String body = text.substring(text.indexOf("{"), text.indexOf("}") + 1);
                JSONObject object = new JSONObject(body);
                return object.optString("cip");
            }
        } catch (Exception e) {
            // 解析失败返回null
        }

        return null;
    }

    //解析ip字段
    public static String parseIpField(String text) {
        try {
            JSONObject root = new JSONObject(text);
            // code is required and must read "0"; otherwise, or on bad JSON, the result is null.
            // When data is present but has no ip, the result is an empty string.
            String code = root.getString("code");
            if (!code.equals("0")) {
                return null;
            }

            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                return data.optString("ip");
            }
        } catch (Exception e) {
            // 解析失败返回null
        }

        return null;
    }


    //解析当前天气和天气预报
    public static List parseWeatherForecast(String json) {
        // Null text gives an empty list, while every failure below gives null, so callers can see
        // either. On success, index 0 holds the current conditions and each later index one day of
        // weather in response order: a response with five days gives six entries.
        ArrayList list = new ArrayList();
        if (json == null) {
            return list;
        }
        try {
            JSONObject rootJo = new JSONObject(json);
            JSONObject dataJo = rootJo.getJSONObject("data");
            JSONArray currentJA = dataJo.getJSONArray("current_condition");

            // An empty current_condition or weather array, or any day that fails
            // fillDailyForecast, also gives null rather than a partial list.
            if (currentJA.length() == 0) {
                return null;
            }

            WeatherInfo current = new WeatherInfo();
            if (!fillCurrentConditions(current, currentJA.getJSONObject(0))) {
                return null;
            }

            list.add(current);

            // 填充天气预报
            JSONArray weatherJA = dataJo.getJSONArray("weather");
            if (weatherJA.length() == 0) {
                list.clear();
                return null;
            }

            for (int index = 0; index < weatherJA.length(); ++index) {
                WeatherInfo weatherItem = new WeatherInfo();
                if (!fillDailyForecast(weatherItem, weatherJA.getJSONObject(index))) {
                    list.clear();
                    return null;
                }
                list.add(weatherItem);
            }
        } catch (Exception e) {
            list.clear();
            return null;
        }

        return list;
    }

    // 填充天气预报
    private static boolean fillDailyForecast(WeatherInfo dailyWeather, JSONObject jsonObject) {
        try {
            // date, astronomy, the four max and min temperatures and hourly are all required.
            // astronomy and hourly may be empty arrays, in which case their fields are left unset.
            String forecastDate = jsonObject.getString("date");
            dailyWeather.put("date", forecastDate);
            JSONArray astronomy = jsonObject.getJSONArray("astronomy");
            if (astronomy.length() != 0) {
                JSONObject ja;
                try {
                    // When astronomy has entries, the first must be an object with sunrise,
                    // sunset, moonrise and moonset.
                    ja = astronomy.getJSONObject(0);
                } catch (Exception e) {
                    return false;
                }

                dailyWeather.put("sunrise", ja.getString("sunrise"));
                dailyWeather.put("sunset", ja.getString("sunset"));
                dailyWeather.put("moonrise", ja.getString("moonrise"));
                dailyWeather.put("moonset", ja.getString("moonset"));
            }

            dailyWeather.put("maxtempC", jsonObject.getString("maxtempC"));
            dailyWeather.put("mintempC", jsonObject.getString("mintempC"));
            dailyWeather.put("maxtempF", jsonObject.getString("maxtempF"));
            dailyWeather.put("mintempF", jsonObject.getString("mintempF"));
            JSONArray hourlyJa = jsonObject.getJSONArray("hourly");
            if (hourlyJa.length() != 0) {
                // Only the first hourly entry is read, and all fifteen of its fields, including
                // chanceofrain, are required.
                JSONObject hourlyJO = hourlyJa.getJSONObject(0);
                dailyWeather.put("tempC", hourlyJO.getString("tempC"));
                dailyWeather.put("tempF", hourlyJO.getString("tempF"));
                dailyWeather.put("weatherCode", hourlyJO.getString("weatherCode"));
                dailyWeather.put("windspeedMiles", hourlyJO.getString("windspeedMiles"));
                dailyWeather.put("windspeedKmph", hourlyJO.getString("windspeedKmph"));
                dailyWeather.put("winddirDegree", hourlyJO.getString("winddirDegree"));
                dailyWeather.put("winddir16Point", hourlyJO.getString("winddir16Point"));
                dailyWeather.put("precipMM", hourlyJO.getString("precipMM"));
                dailyWeather.put("humidity", hourlyJO.getString("humidity"));
                dailyWeather.put("visibility", hourlyJO.getString("visibility"));
                dailyWeather.put("pressure", hourlyJO.getString("pressure"));
                dailyWeather.put("cloudcover", hourlyJO.getString("cloudcover"));
                dailyWeather.put("FeelsLikeC", hourlyJO.getString("FeelsLikeC"));
                dailyWeather.put("FeelsLikeF", hourlyJO.getString("FeelsLikeF"));
                dailyWeather.put("chanceofrain", hourlyJO.getString("chanceofrain"));
            }

            return true;
        } catch (Exception e) {
            // 任一字段缺失即视为失败
        }

        return false;
    }

}
