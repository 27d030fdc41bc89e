/*
 * Shows the stored city's weather: current conditions, today's figures and a list of daily
 * forecasts, each converted into the units the user picked. loadWeather reads the city, the
 * current weather and the daily list from the weather database into fields. bindWeatherData and
 * the list adapter then read those fields, together with the unit strings that loadUnits keeps.
 * EventBus messages and a package-change receiver, both registered in initData and released in
 * onDestroy, trigger reloads, unit rebinds and updates of a promotion panel. The views found in
 * initView must exist before onContentCreated runs, and the adapter must be attached before any
 * data is bound.
 */
package com.prisario.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.Subscribe;
import common.DrawableResHelper;
import common.AppSettings;
import dialog.DialogHelper;
import app.event.FileOpenRequest;
import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.browser.UnitFormatter;
import org.greenrobot.eventbus.EventBus;
import net.fast.web.browser.R;
import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;
import app.text.ClipboardHelper;
import app.settings.ThemeManager;
import util.AppConfig;
import app.util.DensityUtils;
import utils.DrawableUtils;
import app.util.StatusBarUtils;
import util.ViewUtils;
import model.CityRecord;
import app.weather.model.WeatherInfo;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import icons.WeatherIcons;
import event.WeatherEvent;
import weather.WeatherRequests;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {
    private AppCompatImageView iconView;
    private TextView tempView, degreeView, conditionView;
    private TextView humidityView, pressureView;
    private WeatherInfo currentWeather;
    private List dailyForecasts;
    private ViewGroup contentLayout;
    private RecyclerView recyclerView;
    private String cityName;
    private CityRecord storedCity;
    private WeatherAdapter adapter;
    private AppCompatImageView headerIcon;
    private TextView highLowView, windView, rainView;
    private TextView titleView, descriptionView;
    private Toolbar toolbar;
    private View vipView;
    private boolean receiverRegistered = false;

    private ViewGroup promoLayout;
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;

    /**
     * Each unit is picked by an index stored in the weather preferences, defaulting to 0. The
     * modulo keeps a stored index inside its array, so a stored 4 against three units picks entry
     * 1.
     */
    private void loadUnits() {
        temperatureUnit = UnitSettingActivity.temperatureUnits[WeatherPrefs.getInstance().getInt("temperature_unit", 0) % UnitSettingActivity.temperatureUnits.length];
        windSpeedUnit = UnitSettingActivity.windSpeedUnits[WeatherPrefs.getInstance().getInt("wind_speed_unit", 0) % UnitSettingActivity.windSpeedUnits.length];
        pressureUnit = UnitSettingActivity.pressureUnits[WeatherPrefs.getInstance().getInt("pressure_unit", 0) % UnitSettingActivity.pressureUnits.length];
    }

    /**
     * Colours a view tree by the tag each view carries. A view tagged "invalid" keeps its own
     * colours, but its children are still visited. TextViews tagged "gray" get grayColor and every
     * other TextView gets textColor. Image views tagged "icon" are tinted, "line" views get a
     * faint white fill, and "foreground" views get a dark half-transparent overlay in night mode
     * and none by day.
     */
    private static void applyThemeColors(View view, int textColor, int grayColor) {
        String tag = (String) view.getTag();
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(grayColor);
                } else {
                    ((TextView) view).setTextColor(textColor);
                }
            }
            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(0x1AFFFFFF);
            }
            if ("foreground".equals(tag)) {
                view.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0x80171B21 : 0);
            }
        }
        // lists and adapter views theme their own rows
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView<?>)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyThemeColors(viewGroup.getChildAt(i), textColor, grayColor);
            }
        }
    }

    /**
     * Gives the locate button a ripple background and a location icon before its text, sized from
     * the text: a 42 px text size plus 2 sp that converts to 4 px makes a 46 px square icon.
     */
    private void styleInfoText() {
        TextView button = findViewById(R.id.tv_find_weather);
        ViewUtils.setBackground(button, DrawableUtils.createRippleBackground(
                getResources().getColor(R.color.ui_primary_light),
                0x33FFFFFF,
                DensityUtils.dpToPx(this, 100)));

        int drawableSize = (int) button.getTextSize() + DensityUtils.spToPx(this, 2);
        Drawable prefixDrawable = getResources().getDrawable(R.drawable.ui_icon_loc);
        // Bounds must be set first, because setCompoundDrawables draws the drawable at the bounds
        // it already has instead of its intrinsic size.
        prefixDrawable.setBounds(0, 0, drawableSize, drawableSize);
        button.setCompoundDrawables(prefixDrawable, null, null, null);
    }

    /**
     * The body fills cityName and currentWeather on the activity before the callback runs. A
     * missing city or current weather returns null. Any null or empty daily list is only logged,
     * and the views keep what they showed before. With refreshIfDue, the stored city's forecast is
     * then fetched again when the stored one is older than its refresh time.
     */
    private void loadWeather(final boolean refreshIfDue) {
        TaskBuilder.create(this)
                .setBody((TaskBody) (Object target, TaskContext taskContext, Object[] voids) -> {
                    // The body and the callback reach the activity only through the target
                    // argument and write their results into its fields.
                    WeatherActivity activity = (WeatherActivity) target;
                    CityRecord city = WeatherDatabase.getInstance().getCities();
                    activity.storedCity = city;
                    activity.cityName = city == null ? "" : city.getName();
                    // With no stored city, or one with an empty name, the task stops here and the
                    // callback receives null.
                    if (TextUtils.isEmpty(activity.cityName)) return null;
                    activity.currentWeather = WeatherDatabase.getInstance().getCurrentWeather();
                    if (activity.currentWeather == null) return null;
                    return WeatherDatabase.getInstance().getDailyWeather();
                })
                .setCallback((TaskCallback) (Object target, Object result) -> {
                    WeatherActivity activity = (WeatherActivity) target;
                    if (refreshIfDue && activity.storedCity != null) {
                        // The refresh request goes out before the result is checked, so it is also
                        // sent when the daily list is missing or empty.
                        WeatherRequests.fetchWeatherByLatLng(activity.storedCity, false);
                    }
                    List list = (List) result;
                    if (list == null || list.size() == 0) {
                        AppConfig.log("WeatherLog", "天气数据有缺失");
                        return;
                    }
                    // This list replaces the field that the adapter and onDestroy both use.
                    activity.dailyForecasts = list;
                    activity.bindWeatherData();
                }).execute(new Void[0]);
    }
    
    /**
     * Fills the header views from currentWeather and from the first daily entry, which is taken as
     * today, then hands the whole list to the adapter. The weather code must parse as an integer,
     * or parseInt throws.
     */
    private void bindWeatherData() {
        // A unit change can come before any weather is stored.
        if (currentWeather == null || dailyForecasts == null) {
            return;
        }
        toolbar.setTitle(cityName);
        // The day or night variant of the icon is decided from the current-weather record.
        iconView.setImageResource(WeatherIcons.getIconRes(Integer.parseInt(currentWeather.get("weatherCode")), WeatherIcons.isDaytime(currentWeather)));
        tempView.setText(UnitFormatter.formatTemperature(currentWeather.get("tempC"), temperatureUnit, false));
        degreeView.setText("°");
        conditionView.setText(WeatherIcons.getDescription(this, Integer.parseInt(currentWeather.get("weatherCode"))));
        // The line count is only known after layout, so the size is chosen when the next layout
        // pass ends: a description that wraps to two lines drops to 12 sp, and a single line stays
        // at 14 sp. The listener removes itself, so it runs once per bind.
        conditionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                conditionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                conditionView.setTextSize(conditionView.getLineCount() > 1 ? 12f : 14f);
            }
        });
        // Today's high and low, wind, rain chance, humidity and pressure all come from this entry,
        // not from the current-weather record.
        WeatherInfo today = (WeatherInfo) dailyForecasts.get(0);
        highLowView.setText(UnitFormatter.convertTemperatureRange(today.get("maxtempC"), today.get("mintempC"), "/", temperatureUnit));
        windView.setText(UnitFormatter.convertSpeed(today.get("windspeedKmph"), windSpeedUnit));
        // Rain chance and humidity go into the percent format unchanged; only temperature, speed
        // and pressure pass through a unit conversion.
        rainView.setText(String.format(getString(R.string.wt_percent), today.get("chanceofrain")));
        humidityView.setText(String.format(getString(R.string.wt_percent), today.get("humidity")));
        pressureView.setText(UnitFormatter.convertPressure(today.get("pressure"), pressureUnit));
        adapter.setItems(dailyForecasts);
    }
    
    /**
     * Fills the promotion panel with its fixed title, a description with an inline icon, and a
     * logo. It runs each time refreshPromo shows the panel.
     */
    private void bindHeader() {
        styleInfoText();
        titleView.setText("Weather Forecast");
        descriptionView.setText(createSpannedText(this, "[image] Best Accurate, Real time, Daily Live weather forecast & Radar."));
        headerIcon.setImageResource(R.drawable.weather_app_logo);
    }

    /**
     * Replaces only the first "[image]" marker with an icon 16 dp wide whose height keeps the
     * drawable's aspect ratio: a 48 by 24 drawable, at a density where 16 dp is 32 px, becomes 32
     * by 16. Text without the marker comes back as a plain SpannableString, and any exception
     * yields an empty string.
     */
    public CharSequence createSpannedText(Context context, String text) {
        try {
            SpannableString spannable = new SpannableString(text);
            int markerIndex = text.indexOf("[image]");
            if (markerIndex != -1) {
                Drawable icon = context.getResources().getDrawable(DrawableResHelper.labelIcon);
                int iconSize = DensityUtils.dpToPx(context, 16);
                icon.setBounds(0, 0, iconSize, (int) ((float) icon.getIntrinsicHeight() / icon.getIntrinsicWidth() * iconSize));
                // The span covers the seven marker characters, so the icon is drawn in their
                // place, with its bottom lined up with the bottom of the text.
                spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), markerIndex, markerIndex + "[image]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the promotion panel only while the promoted package is not installed. It runs at start
     * and again from packageReceiver on every install, removal or replacement, so the panel tracks
     * the device's state while this screen is alive.
     */
    public void refreshPromo() {
        boolean installed = BrowserUtils2.hasInstalledPackage(this, "weather.forecast.live.weather");
        if (installed) {
            promoLayout.setVisibility(View.GONE);
        } else {
            promoLayout.setVisibility(View.VISIBLE);
            bindHeader();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == 3050) {
            DialogHelper.showDialog(this, DeviceUtils.getPermissionText(this));
            // The city is then named by hand, as the main screen's answer to this denial does.
            startActivity(new Intent(this, AddCityActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    /**
     * Order matters here. initData registers for events and package broadcasts, and loadUnits sets
     * the unit strings the bind methods read. The adapter is attached before loadWeather, whose
     * callback calls adapter.setItems.
     */
    @Override
    public void onContentCreated() {
        super.onContentCreated();
        initData();
        loadUnits();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WeatherAdapter(this);
        recyclerView.setAdapter(adapter);
        loadWeather(true);
        refreshPromo();
        contentLayout.setVisibility(View.VISIBLE);
        vipView.setVisibility(DeviceUtils.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView(Bundle bundle) {
        // Finds every view the other methods use. Later methods dereference these fields without
        // null checks.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_setting).setOnClickListener(this);
        vipView = findViewById(R.id.btn_permission);
        vipView.setOnClickListener(this);
        promoLayout = (ViewGroup) findViewById(R.id.ll_weather_atomic);

        promoLayout.setOnClickListener(this);

        headerIcon = (AppCompatImageView) findViewById(R.id.iv_header_bg);
        titleView = (TextView) findViewById(R.id.tv_city_title);
        descriptionView = (TextView) findViewById(R.id.tv_city_desc);
        iconView = (AppCompatImageView) findViewById(R.id.iv_weather_icon);
        tempView = (TextView) findViewById(R.id.tv_temperature);
        degreeView = (TextView) findViewById(R.id.tv_degree);
        conditionView = (TextView) findViewById(R.id.tv_weather_desc);
        highLowView = (TextView) findViewById(R.id.tv_high_low);
        windView = (TextView) findViewById(R.id.tv_wind_speed);
        rainView = (TextView) findViewById(R.id.tv_precip);
        humidityView = (TextView) findViewById(R.id.tv_humidity);
        pressureView = (TextView) findViewById(R.id.tv_pressure);
        recyclerView = (RecyclerView) findViewById(R.id.rv_aqi_list);
        contentLayout = (ViewGroup) findViewById(R.id.cl_content_wrapper);

        StatusBarUtils.applyTransparent(this);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, true);

    }

    /**
     * The receiver is registered here, and receiverRegistered records it, so onDestroy unregisters
     * only a receiver that was registered.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: URI, so the filter must declare that scheme or none
        // of them match.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        receiverRegistered = true;
    }

    /** A newly fetched and stored forecast is shown at once. */
    @Subscribe
    public void onEvent(WeatherEvent event) {
        if (event.hasData) {
            loadWeather(false);
        }
    }

    /**
     * Codes 300 to 302 reload the unit settings and rebind the header. Only 300 also redraws the
     * daily rows, which read temperatureUnit when they bind. Code 400 reloads everything from the
     * database, and other codes are ignored.
     */
    @Subscribe
    public void onEvent(FileOpenRequest event) {
        switch (event.getCode()) {
            case 300:
                loadUnits();
                bindWeatherData();
                adapter.notifyDataSetChanged();
                break;
            case 301:
            case 302:
                loadUnits();
                bindWeatherData();
                break;
            case 400:
                loadWeather(false);
                break;
        }
    }

    /**
     * A grant for request 3050 hides the permission button and posts code 111. The same happens
     * when onActivityResult sees code 3051 with the permission held, or when the button is tapped
     * while the permission is held.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 3050) {
            vipView.setVisibility(View.GONE);
            EventBus.getDefault().post(new FileOpenRequest(111));
        }
    }

    /** The screen paints its own colours over the theme's: light text on its own background. */
    @Override
    public void applyTheme() {
        StatusBarUtils.setLightStatusBar(this, false);
        // Night mode uses a muted blue-gray for main text and 20% white for secondary text; day
        // mode uses white and about 54% white.
        int textColor = ThemeManager.getInstance().isNightMode() ? 0xFF9EADBD : Color.WHITE;
        applyThemeColors(rootView, textColor, ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        ThemeManager.getInstance().applyToolbarColor(toolbar, textColor);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3051 && DeviceUtils.hasLocationPermission(this)) {
            vipView.setVisibility(View.GONE);
            EventBus.getDefault().post(new FileOpenRequest(111));
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is ended only from this runnable, after the exit confirmation.
        AppSettings.confirmExit(this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    /**
     * The promotion panel and the install button both open the store page of the promoted package.
     * The settings icon opens unit settings. The permission button either posts code 111 at once
     * or asks for the permission first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.ll_weather_atomic && id != R.id.tv_weather_install) {
            if (id == R.id.iv_setting) {
                startActivity(new Intent(this, UnitSettingActivity.class));
            } else if (id == R.id.btn_permission) {
                if (DeviceUtils.hasLocationPermission(this)) {
                    EventBus.getDefault().post(new FileOpenRequest(111));
                } else {
                    DeviceUtils.requestPermission(this);
                }
            }
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Releases the event subscription, the WeatherInfo records held in currentWeather and in the
     * daily list, and then the receiver. The list is cleared after its records are closed. The
     * adapter holds the same list object, so its count also drops to zero.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (currentWeather != null) {
            currentWeather.close();
        }
        if (dailyForecasts != null && dailyForecasts.size() != 0) {
            for (WeatherInfo weatherInfo : (List<WeatherInfo>) dailyForecasts) {
                if (weatherInfo != null) {
                    weatherInfo.close();
                }
            }
            dailyForecasts.clear();
        }
        if (packageReceiver != null && receiverRegistered) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Any package change re-checks whether the promoted app is installed.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPromo();
        }
    };

    /**
     * Adapter for the daily rows. It starts with an empty list, so its count is zero before data
     * arrives. setItems keeps the given list object itself, so the adapter shares dailyForecasts
     * with the activity.
     */
    private class WeatherAdapter extends RecyclerView.Adapter<DayViewHolder> {
        private List items = new ArrayList();
        private AppCompatActivity activity;

        void setItems(List list) {
            items = list;
            notifyDataSetChanged();
        }

        WeatherAdapter(AppCompatActivity appCompatActivity) {
            activity = appCompatActivity;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayViewHolder(activity.getLayoutInflater().inflate(R.layout.item_aqi, parent, false));
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            holder.bind((WeatherInfo) items.get(position));
        }

        @Override
        public int getItemCount() {
            // The count is one less than the list size, so the last entry gets no row: seven daily
            // entries give six rows, at positions 0 to 5. An empty list gives zero.
            return items.size() == 0 ? 0 : items.size() - 1;
        }
    }

    private class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private AppCompatImageView iconView;
        private TextView maxView, minView;

        DayViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.tv_aqi_date);
            iconView = view.findViewById(R.id.iv_aqi_icon);
            maxView = view.findViewById(R.id.tv_aqi_max);
            minView = view.findViewById(R.id.tv_aqi_min);
            // Rows are themed here because applyThemeColors does not descend into the
            // RecyclerView. Night rows use 60% white for main text.
            applyThemeColors(view, ThemeManager.getInstance().isNightMode() ? 0x99FFFFFF : Color.WHITE, ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        }

        public void bind(WeatherInfo weatherInfo) {
            dateView.setText(ClipboardHelper.formatDate(weatherInfo.get("date")));
            // Row icons always use the daytime variant.
            iconView.setImageResource(WeatherIcons.getIconRes(Integer.parseInt(weatherInfo.get("weatherCode")), true));
            // temperatureUnit is read at bind time, so rows already on screen keep the old unit
            // until the adapter is notified.
            maxView.setText(UnitFormatter.formatTemperature(weatherInfo.get("maxtempC"), temperatureUnit, false));
            minView.setText(UnitFormatter.formatTemperature(weatherInfo.get("mintempC"), temperatureUnit, false));
        }
    }
}
