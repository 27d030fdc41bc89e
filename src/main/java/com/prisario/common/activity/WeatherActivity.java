/*
 * Shows the current weather and a daily forecast list, plus a promotional card for a separate
 * weather app that is hidden while that app's package is installed. interceptCreate registers for
 * EventBus messages and package broadcasts before the base class builds the screen. initView binds
 * the views, and initData then loads unit preferences, installs the forecast adapter and starts a
 * background load whose callback fills the header and list. Later MessageEvents reload the data or
 * re-apply unit choices, and onDestroy releases the WeatherData objects and undoes both
 * registrations.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.common.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import ads.AdManager;

import org.greenrobot.eventbus.EventBus;

import date.DateUtil;

import dialog.DialogHelper;

import event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;

import helper.PermissionHelper;

import icons.WeatherIcons;

import java.util.ArrayList;
import java.util.List;

import model.LocationInfo;
import model.WeatherData;

import net.fast.web.browser.R;

import task.BackgroundTask;
import task.ProgressPublisher;
import task.ResultCallback;
import task.TaskRunner;

import theme.ThemeManager;

import tools.PackageUtil;
import tools.WeatherFormatter;

import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.LogUtil;
import utils.StatusBarUtil;
import com.lb.library.ViewUtil;

import weather.WeatherManager;
import weather.WeatherPreferences;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {

    private ViewGroup bannerLayout;
    private ViewGroup giftItemLayout;
    private AppCompatImageView giftItemIcon;
    private TextView giftItemTitle;
    private TextView giftItemDes;
    private Toolbar toolbar;
    private View locationView;

    private AppCompatImageView currentWeatherIcon;
    private TextView currentWeatherTemp;
    private TextView currentWeatherTempCircle;
    private TextView currentWeatherPhrase;
    private TextView currentWeatherTempRange;
    private TextView todayWeatherWindspeed;
    private TextView todayWeatherChanceOfRain;
    private TextView todayWeatherHumidity;
    private TextView todayWeatherPressure;
    private RecyclerView recyclerView;

    private String cityName;
    /**
     * Set only from the background load's result, and kept when a later load finds no current
     * weather; bindWeatherData reads it, so it must be non-null before any bind.
     */
    private WeatherData currentWeather;
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;
    /**
     * The same list object is handed to the adapter by setItems, so clearing it in onDestroy also
     * empties the adapter's items.
     */
    private List<WeatherData> forecasts;
    private ForecastAdapter adapter;
    /**
     * Lets onDestroy unregister packageReceiver only after interceptCreate has actually registered
     * it.
     */
    private boolean receiverRegistered = false;


    /**
     * Fills the promotional card; it is called from refreshAdVisibility each time the card becomes
     * visible, so it may run more than once.
     */
    @SuppressLint("SetTextI18n")
    private void showGiftItem() {
        setupGiftButton();
        giftItemTitle.setText("Weather Forecast");

        giftItemDes.setText(buildImageText(this, "[image] Best Accurate, Real time, Daily Live weather forecast & Radar."));
        giftItemIcon.setImageResource(R.drawable.ic_weather_ad);
    }


    /**
     * Recursively colours a view tree by each view's String tag: "invalid" skips only that view's
     * own styling, "gray" text uses backgroundColor and other TextViews use contentColor, "icon"
     * images are tinted, and "line" and "foreground" views get fixed backgrounds, the "foreground"
     * one depending on night mode.
     */
    private static void applyThemeColors(View view, int contentColor, int backgroundColor) {
        String tag = (String) view.getTag();
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(backgroundColor);
                } else {
                    ((TextView) view).setTextColor(contentColor);
                }
            }
            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(0x1AFFFFFF);
            }
            if ("foreground".equals(tag)) {
                view.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0x80171B21 : 0);
            }
        }
        // RecyclerView and AdapterView children are not walked, because their rows are created
        // later and recycled; WeatherViewHolder themes its own rows instead.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeColors(group.getChildAt(i), contentColor, backgroundColor);
            }
        }
    }

    /**
     * Gives the install button a rounded selector background and a leading icon sized to the text.
     */
    private void setupGiftButton() {
        TextView giftItemInstall = findViewById(R.id.gift_item_install);
        ViewUtil.setBackground(giftItemInstall, DrawableUtil.createRoundSelector(getResources().getColor(R.color.theme_color_default), 0x33FFFFFF, DensityUtil.dp2px(this, 100F)));

        // The icon is square and two sp larger than the text; with 14 px text and 2 sp equal to 4
        // px, the bounds are 18 by 18.
        final int giftButtonSize = DensityUtil.sp2px(this, 2) + (int) giftItemInstall.getTextSize();
        final Drawable drawableGift = getResources().getDrawable(R.drawable.gift_display_google);
        drawableGift.setBounds(0, 0, giftButtonSize, giftButtonSize);
        giftItemInstall.setCompoundDrawables(drawableGift, null, null, null);

    }


    private void loadUnitSettings() {
        int temperatureIndex = WeatherPreferences.getInstance().getInt("temperature_unit", 0);
        // The modulo keeps a stored index inside the array, so with a three-entry array a stored 4
        // selects entry 1.
        temperatureUnit = UnitSettingActivity.TEMPERATURE_UNITS[temperatureIndex % UnitSettingActivity.TEMPERATURE_UNITS.length];

        int windSpeedIndex = WeatherPreferences.getInstance().getInt("wind_speed_unit", 0);
        windSpeedUnit = UnitSettingActivity.WIND_SPEED_UNITS[windSpeedIndex % UnitSettingActivity.WIND_SPEED_UNITS.length];

        int pressureIndex = WeatherPreferences.getInstance().getInt("pressure_unit", 0);
        pressureUnit = UnitSettingActivity.PRESSURE_UNITS[pressureIndex % UnitSettingActivity.PRESSURE_UNITS.length];
    }

    /**
     * The one-slot arrays carry values from doInBackground to onResult, because the anonymous
     * classes cannot assign to the method's locals. The background step stops early with null when
     * there is no location name or no current weather, so forecasts are fetched only when both
     * exist.
     */
    private void loadWeatherData() {
        // Reads cityName and currentWeather on the background thread and stores them on the
        // activity in the callback. A null result means data is missing, and the callback then
        // skips binding.
        final String[] nameHolder = new String[1];
        final WeatherData[] weatherHolder = new WeatherData[1];
        TaskRunner.with(this).background(new BackgroundTask<WeatherActivity, Void, Void, List<WeatherData>>() {
            @Override
            public List<WeatherData> doInBackground(WeatherActivity weatherActivity, ProgressPublisher<Void> progressManager, Void... voids) {
                // 获取定位信息
                LocationInfo location = WeatherManager.getInstance().getLocation();
                nameHolder[0] = location == null ? "" : location.getName();
                if (TextUtils.isEmpty(nameHolder[0])) return null;

                // 获取实时天气数据
                weatherHolder[0] = WeatherManager.getInstance().getCurrentWeather();
                if (weatherHolder[0] == null) return null;

                // 获取天气预报数据
                return WeatherManager.getInstance().getForecasts();
            }
        }).callback(new ResultCallback<WeatherActivity, List<WeatherData>>() {
            @Override
            public void onResult(WeatherActivity weatherActivity, List<WeatherData> result) {
                // cityName is overwritten even when the load failed, but the toolbar shows it only
                // on the next successful bind.
                weatherActivity.cityName = nameHolder[0];
                if (weatherHolder[0] != null) weatherActivity.currentWeather = weatherHolder[0];
                if (result == null || result.size() == 0) {
                    LogUtil.log("DebugLog", "天气数据有缺失");
                } else {
                    weatherActivity.forecasts = result;
                    weatherActivity.bindWeatherData();
                }
            }

        }).execute();


    }

    @SuppressLint("SetTextI18n")
    private void bindWeatherData() {
        // 实时天气
        toolbar.setTitle(cityName);
        // weatherCode must be a numeric string; Integer.parseInt throws NumberFormatException
        // otherwise, and the same holds for the phrase lookup below.
        currentWeatherIcon.setImageResource(WeatherIcons.getIcon(Integer.parseInt(currentWeather.get("weatherCode")), WeatherIcons.isDay(currentWeather)));
        currentWeatherTemp.setText(WeatherFormatter.formatTemperature(currentWeather.get("tempC"), temperatureUnit, false));
        currentWeatherTempCircle.setText("°");
        currentWeatherPhrase.setText(WeatherIcons.getPhrase(this, Integer.parseInt(currentWeather.get("weatherCode"))));
        currentWeatherPhrase.setTextSize(14);
        // The text size is reset to 14 before layout so that a phrase which fit after an earlier
        // shrink is measured at full size again.
        currentWeatherPhrase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that it runs for only one layout pass per bind;
                // otherwise every later layout would re-check and could toggle the size.
                currentWeatherPhrase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentWeatherPhrase.getLineCount() > 1) {
                    currentWeatherPhrase.setTextSize(12);
                } else {
                    currentWeatherPhrase.setTextSize(14);
                }
            }
        });

        // 今天的天气
        WeatherData todayWeather = forecasts.get(0);
        // The first forecast entry supplies today's range, wind, rain chance, humidity and
        // pressure; bindWeatherData therefore needs a non-empty forecasts list, which the load
        // callback checks before calling it.
        currentWeatherTempRange.setText(WeatherFormatter.formatTemperatureRange(todayWeather.get("maxtempC"), todayWeather.get("mintempC"), "/", temperatureUnit));
        todayWeatherWindspeed.setText(WeatherFormatter.formatWindSpeed(todayWeather.get("windspeedKmph"), windSpeedUnit));
        todayWeatherChanceOfRain.setText(String.format(getString(R.string.percent_str), todayWeather.get("chanceofrain")));
        todayWeatherHumidity.setText(String.format(getString(R.string.percent_str), todayWeather.get("humidity")));
        todayWeatherPressure.setText(WeatherFormatter.formatPressure(todayWeather.get("pressure"), pressureUnit));

        // 加载天气预报数据
        adapter.setItems(forecasts);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    /**
     * Registers for EventBus and for package add, remove and replace broadcasts before
     * super.interceptCreate, so the whole activity lifetime is covered; the "package" data scheme
     * is needed for these actions to match.
     */
    @Override
    public boolean interceptCreate() {
        EventBus.getDefault().register(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        receiverRegistered = true;
        return super.interceptCreate();
    }

    @Override
    protected void initData() {
        super.initData();
        // Units are loaded before the adapter exists and before the load starts, so the first bind
        // and the first row bind already use them.
        loadUnitSettings();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForecastAdapter(this);
        recyclerView.setAdapter(adapter);

        // The adapter must already be set because the load callback passes the forecasts to
        // adapter.setItems.
        loadWeatherData();
        refreshAdVisibility();
        bannerLayout.setVisibility(View.VISIBLE);
        locationView.setVisibility(PermissionHelper.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.unit_setting).setOnClickListener(this);
        locationView = findViewById(R.id.location);
        locationView.setOnClickListener(this);

        giftItemLayout = findViewById(R.id.gift_item_layout);
        giftItemLayout.setOnClickListener(this);
        giftItemIcon = findViewById(R.id.gift_item_icon);
        giftItemTitle = findViewById(R.id.gift_item_title);
        giftItemDes = findViewById(R.id.gift_item_des);

        currentWeatherIcon = findViewById(R.id.current_weather_icon);
        currentWeatherTemp = findViewById(R.id.current_weather_temp);
        currentWeatherTempCircle = findViewById(R.id.current_weather_temp_circle);
        currentWeatherPhrase = findViewById(R.id.current_weather_phrase);
        currentWeatherTempRange = findViewById(R.id.current_weather_temp_range);
        todayWeatherWindspeed = findViewById(R.id.today_weather_windspeed);
        todayWeatherChanceOfRain = findViewById(R.id.today_weather_chanceofrain);
        todayWeatherHumidity = findViewById(R.id.today_weather_humidity);
        todayWeatherPressure = findViewById(R.id.today_weather_pressure);

        recyclerView = findViewById(R.id.recycler_view);

        bannerLayout = findViewById(R.id.weather_activity_banner_2_layout);

        StatusBarUtil.init(this);
        StatusBarUtil.setStatusBarColor(this, 0, true);
    }

    @Override
    public void onThemeModeChanged(int mode) {
    }

    @Override
    public void refreshTheme() {
        StatusBarUtil.setLightStatusBar(this, false);
        int contentColor = ThemeManager.getInstance().isNightMode() ? 0xFF9EADBD : 0xFFFFFFFF;
        // Night mode uses a dimmer content colour and a lower-alpha secondary colour; the whole
        // content tree is restyled on each call.
        applyThemeColors(contentView, contentColor, ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        ThemeManager.getInstance().tintToolbar(toolbar, contentColor);
    }


    /**
     * For request code 3050 (the location request), a denial opens the location permission dialog
     * built by PermissionHelper.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3050) {
            DialogHelper.showPermissionDialog(this, PermissionHelper.createLocationDialogParams(this));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // On a location grant the prompt row is hidden and a type-111 MessageEvent is posted,
        // which is the same path the location click takes when permission is already held.
        if (requestCode == 3050) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent(111));
        }
    }

    /**
     * Replaces the first "[image]" marker with a rocket icon span and returns the rest of the text
     * unchanged; any exception yields an empty string, so the description view ends up blank
     * rather than crashing.
     */
    public CharSequence buildImageText(Context context, String originText) {
        try {
            SpannableString spannableString = new SpannableString(originText);
            int iconPosition = originText.indexOf("[image]");
            if (iconPosition != -1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.gift_display_rocket);
                int size = DensityUtil.dp2px(context, 16f);
                // Width is fixed at 16 dp and height keeps the drawable's aspect ratio; a 48 by 24
                // intrinsic drawable with 16 dp = 42 px gets bounds 42 by 21.
                drawable.setBounds(0, 0, size, (int) (size * (drawable.getIntrinsicHeight() * 1.0F / drawable.getIntrinsicWidth())));
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span covers seven characters, exactly the length of "[image]", so only the
                // marker is replaced.
                spannableString.setSpan(imageSpan, iconPosition,
                        iconPosition + 7, // [image]
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            return spannableString;
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from request 3051 the permission is checked again rather than trusting
        // resultCode, and the location prompt is handled the same way as in onPermissionsGranted.
        if (requestCode == 3051 && PermissionHelper.hasLocationPermission(this)) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent(111));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen goes through the exit ad; the activity ends only when AdManager runs
        // the callback.
        AdManager.showExitAd(this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cards open the weather app's store page with ACTION_VIEW, leaving it to the
            // system to choose the handler.
            case R.id.gift_item_layout: case R.id.weather_activity_banner_1_layout: {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            }
            case R.id.unit_setting: {
                Intent intent = new Intent(WeatherActivity.this, UnitSettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.location: { // 定位权限获取
                if (PermissionHelper.hasLocationPermission(this)) { // 权限已经获取
                    EventBus.getDefault().post(new MessageEvent(111));
                } else { // 权限没有获取
                    PermissionHelper.requestLocationPermission(this);
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Each WeatherData is released before the list is cleared; because the adapter holds the
        // same list, no row can be bound from released data after this point.
        if (currentWeather != null) currentWeather.release();
        if (forecasts != null && forecasts.size() != 0) {
            for (WeatherData weather : forecasts) {
                if (weather != null) weather.release();
            }
            forecasts.clear();
        }
        // The receiver is a final field and is never null, so receiverRegistered is what actually
        // decides whether to unregister.
        if (packageReceiver != null && receiverRegistered) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Rows are bound straight from the shared forecast list, and formatting reads the activity's
     * current temperatureUnit.
     */
    private class ForecastAdapter extends RecyclerView.Adapter<WeatherViewHolder> {

        private List<WeatherData> items = new ArrayList<>();
        private AppCompatActivity activity;

        ForecastAdapter(AppCompatActivity a) {
            this.activity = a;
        }

        @Override
        public void onBindViewHolder(@NonNull WeatherViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports one row fewer than the list holds, so with seven forecasts it shows
            // positions 0 to 5 and never the last entry; an empty list gives 0 rather than -1.
            return items.size() == 0 ? 0 : items.size() - 1;
        }

        @NonNull
        @Override
        public WeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WeatherViewHolder(activity.getLayoutInflater().inflate(R.layout.item_weather, parent, false));
        }

        /**
         * Keeps the caller's list reference rather than a copy, then redraws every row.
         */
        void setItems(List<WeatherData> forecastList) {
            this.items = forecastList;
            notifyDataSetChanged();
        }

    }

    private class WeatherViewHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private AppCompatImageView icon;
        private TextView maxTemp;
        private TextView minTemp;

        WeatherViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.weather_date);
            icon = itemView.findViewById(R.id.weather_icon);
            maxTemp = itemView.findViewById(R.id.weather_max_temp);
            minTemp = itemView.findViewById(R.id.weather_min_temp);

            // Each row is themed once when it is created, using colours that depend on night mode;
            // rows created before a theme switch keep their old colours.
            applyThemeColors(itemView, ThemeManager.getInstance().isNightMode() ? 0x99FFFFFF : 0xFFFFFFFF, ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        }

        public void bind(WeatherData forecast) {
            date.setText(DateUtil.formatDay(forecast.get("date")));
            // Forecast rows always use the daytime icon variant, unlike the header, which asks
            // WeatherIcons.isDay.
            icon.setImageResource(WeatherIcons.getIcon(Integer.parseInt(forecast.get("weatherCode")), true));
            maxTemp.setText(WeatherFormatter.formatTemperature(forecast.get("maxtempC"), temperatureUnit, false));
            minTemp.setText(WeatherFormatter.formatTemperature(forecast.get("mintempC"), temperatureUnit, false));
        }
    }

    /**
     * Type 400 reloads all weather data. Types 300, 301 and 302 re-read units and rebind when data
     * is present, and 300 also redraws the rows, even when no bind could happen.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.getType()) {
            case 400:
                loadWeatherData();
                break;
            case 301:
            case 302:
                loadUnitSettings();
                if (currentWeather != null && forecasts != null) bindWeatherData();
                break;
            case 300:
                loadUnitSettings();
                if (currentWeather != null && forecasts != null) bindWeatherData();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the promotional card only while the weather app's package is not installed; it runs at
     * start-up and again on every package broadcast.
     */
    public void refreshAdVisibility() {
        if (PackageUtil.isInstalled(this, "weather.forecast.live.weather")) {
            giftItemLayout.setVisibility(View.GONE);
        } else {
            giftItemLayout.setVisibility(View.VISIBLE);
            showGiftItem();
        }
    }

    /**
     * Any package add, remove or replace re-evaluates the card, whichever package triggered it.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdVisibility();
        }
    };


}
