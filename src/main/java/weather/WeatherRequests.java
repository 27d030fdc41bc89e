/*
 * Sends the city-search, forecast and suggestion requests and posts each outcome on the EventBus
 * as a CitySearchEvent, WeatherEvent or AssociativeWordsEvent. URLs for the weather service get
 * their query parameters from buildRequest, and every URL can be redirected to another server
 * through toServer. Responses are parsed by TypedCallback, with type 3 for a search and type 4 for
 * a forecast, or by the shared DefaultCallback for suggestions. A forecast is fetched only when
 * WeatherCache's time for that city is stale, and a non-empty one is saved to WeatherDatabase with
 * a new time stamp.
 */
package weather;

import org.greenrobot.eventbus.EventBus;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import event.AssociativeWordsEvent;
import event.CitySearchEvent;
import event.WeatherEvent;

import app.browser.AppPreferences;
import app.locale.LocaleUtils;
import app.weather.WeatherDatabase;
import app.weather.model.WeatherInfo;

import model.CityRecord;

import util.AppConfig;
import util.AppContextHolder;

public abstract class WeatherRequests {

    //关联搜索回调
    private static final DefaultCallback associativeCallback;

    //取消关联搜索的请求
    public static void cancelAssociativeRequests() {
        // cancel previous associative words request
        k7.a_2.i().a("associative_words");
    }

    /**
     * 根据当前语言类型构建url
     */
    private static String buildLocalizedUrl(String url) {
        return buildRequest(url, LocaleUtils.getLocale(AppContextHolder.getInstance().getContext()).getLanguage());
    }

    private static String buildRequest(String url, String language) {
        u7.b_2 params = new u7.b_2();
        //天气的key
        params.c("key", "YOUR_WEATHER_API_KEY");
        //返回的格式
        params.c("format", "json");
        //天数预报的天数
        params.c("num_of_days", "5");
        // num_of_results is added only for the forecast URL, so search requests leave it out; the
        // other parameters are the same for both.
        if ("https://api.worldweatheronline.com/premium/v1/weather.ashx".equals(url)) {
            params.c("num_of_results", "1");
        }
        params.c("tp", "24");
        params.c("lang", language);

        return x7.b_2.c(url, params.c);
    }

    /**
     * Sends url to the server a setting names (scheme and host, e.g. "http://127.0.0.1:8080") in
     * place of its own scheme and host; unchanged when the setting is not set. prefKey is
     * "weather_server" for the weather requests and "suggest_server" for the suggestions.
     */
    private static String toServer(String url, String prefKey) {
        String server = AppPreferences.getInstance().getString(prefKey, null);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return server + url.substring((uri.getScheme() + "://" + uri.getEncodedAuthority()).length());
    }

    /**
     * 按当前语言查询城市列表
     */
    public static void searchCities(String cityName) {
        searchCityList(cityName, LocaleUtils.getLocale(AppContextHolder.getInstance().getContext()).getLanguage());
    }

    //根据查询城市
    public static void searchCityList(final String query, final String language) {
        ((v7.a_2) ((v7.a_2) k7.a_2.b(toServer(buildRequest("https://api.worldweatheronline.com/premium/v1/search.ashx", language), "weather_server")).c(m7.b_2.NO_CACHE)).s("q", query)).e(

                //设置回调
                new TypedCallback(3) {
                    @Override
                    public void a(u7.d_2 response) {
                        AppConfig.logDebug("WanKaiLog", "getCityListBySearch onError");
                        //结果为空且不是英语时，改用英语重新查询
                        if ((response.a() == null || ((ArrayList) response.a()).size() == 0) && WeatherRequests.isNonEnglish(language)) {
                            WeatherRequests.searchCityList(query, Locale.ENGLISH.getLanguage());
                        } else {
                            EventBus.getDefault().post(CitySearchEvent.create((ArrayList) response.a(), false));
                        }
                    }

                    @Override
                    public void b(u7.d_2 response) {
                        AppConfig.logDebug("WanKaiLog", "getCityListBySearch onSuccess");
                        //这里回调对象为城市列表对象
                        if ((response.a() == null || ((ArrayList) response.a()).size() == 0) && WeatherRequests.isNonEnglish(language)) {
                            WeatherRequests.searchCityList(query, Locale.ENGLISH.getLanguage());
                        } else {
                            EventBus.getDefault().post(CitySearchEvent.create((ArrayList) response.a(), true));
                        }
                    }

                    @Override
                    public void g(u7.d_2 response) {
                        AppConfig.logDebug("WanKaiLog", "getCityListBySearch onCacheSuccess");
                        // g posts its result as is, without the English retry.
                        EventBus.getDefault().post(CitySearchEvent.create((ArrayList) response.a(), true));
                    }
                }

        );

    }

    /**
     * 关联搜索
     */
    public static void searchAssociativeWords(String query) {
        // Clears the tag that the new request is given through u below, as
        // cancelAssociativeRequests does. An empty query stops after this and posts nothing.
        k7.a_2.i().a("associative_words");
        if (!TextUtils.isEmpty(query)) {
            ( (v7.a_2)k7.a_2.b(toServer("https://google.com/complete/search?output=toolbar&q=" + Uri.encode(query), "suggest_server")).u("associative_words")).e(associativeCallback
            );
        }
    }

    /**
     * 根据经纬度查询天气
     */
    public static void fetchWeatherByLatLng(final CityRecord location, boolean refresh) {
        // When the stored time is recent enough, nothing is sent and no WeatherEvent is posted for
        // this call.
        boolean isOutOfRefreshInterval = isRefreshDue("key_weather_", location, refresh);

        if (isOutOfRefreshInterval) {
            ((v7.a_2) ((v7.a_2) k7.a_2.b(toServer(buildLocalizedUrl("https://api.worldweatheronline.com/premium/v1/weather.ashx"), "weather_server")).c(m7.b_2.NO_CACHE)).s("q", location.getLatitude() + "," + location.getLongitude())).e(new TypedCallback(4) {
                @Override
                public void a(u7.d_2 response) {
                    AppConfig.logDebug("WanKaiLog", "getWeatherByLatLng onError");
                    // Posts whatever response.a() holds with false and leaves the stored time
                    // unchanged, so a later call asks again.
                    EventBus.getDefault().post(WeatherEvent.create((ArrayList) response.a(), location, false));
                }

                @Override
                public void b(u7.d_2 response) {

                    AppConfig.logDebug("WanKaiLog", "getWeatherByLatLng onSuccess");

                    ArrayList list = (ArrayList) response.a();
                    // Only a non-empty list is saved and time-stamped. An empty or null result
                    // still posts an event, with false, and leaves the old time in place.
                    boolean hasData = list != null && list.size() != 0;
                    if (hasData) {
                        // The city and its forecast are stored, with the time they came, for the
                        // weather screen and the notification.
                        WeatherDatabase.getInstance().saveWeather(location, (List<WeatherInfo>) list);
                        WeatherCache.getInstance().setLastWeatherTime(location, System.currentTimeMillis());
                    }
                    EventBus.getDefault().post(WeatherEvent.create(list, location, hasData));
                }

                @Override
                public void g(u7.d_2 response) {
                    AppConfig.logDebug("WanKaiLog", "getWeatherByLatLng onCacheSuccess");
                }
            });
        } else {
            AppConfig.logDebug("WanKaiLog", "getWeatherByLatLng 获取天气间隔太短，不去请求服务器，使用本地数据");
        }

    }


    /**
     * 语言是否不是英语
     */
    public static boolean isNonEnglish(String language) {
        // "en" gives false; "fr" or null gives true.
        return !Locale.ENGLISH.getLanguage().equals(language);
    }

    /**
     * 判断刷新是否过期
     */
    private static boolean isRefreshDue(String prefKey, CityRecord location, boolean refresh) {
        long currentTime = System.currentTimeMillis();
        // cacheTime starts at the current time, so any key other than "key_weather_" gives a
        // difference of 0 and is never due.
        long cacheTime = System.currentTimeMillis();
        if (prefKey.equals("key_weather_")) {
            // A city never stored reads 0 and so is always due. WeatherCache keeps one city at a
            // time, so switching cities also reads 0.
            cacheTime = WeatherCache.getInstance().getLastWeatherTime(location);
        }
        long diff = Math.abs(currentTime - cacheTime);
        // The limits are 10 minutes (600000 ms) with refresh and 2 hours (7200000 ms) without. A
        // fetch 15 minutes ago (900000 ms) is due only when refresh is true. abs makes a stored
        // time in the future count by its distance.
        if (refresh) {
            return (diff > 600000L);
        } else {
            return (diff > 7200000L);
        }
    }

    static {
        // One instance serves every suggestion request. a logs, then posts a null list with false;
        // b posts the list from response.a() with true.
        associativeCallback = new DefaultCallback() {
            @Override
            public void a(u7.d_2 response) {
                AppConfig.logError("HttpManager", "associativeWordsCallback#onError response: " + response.a());
                EventBus.getDefault().post(AssociativeWordsEvent.create(null, false));
            }

            @Override
            public void b(u7.d_2 response) {
                EventBus.getDefault().post(AssociativeWordsEvent.create((List) response.a(), true));
            }

        };

    }

}
