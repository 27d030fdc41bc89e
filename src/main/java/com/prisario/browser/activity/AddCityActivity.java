/*
 * Runs a screen that looks up cities by name. Text from the search field is submitted by the go
 * button or by a keyboard action. submitCity shows a loading dialog and then calls
 * WeatherRequests.searchCities. Results come back asynchronously as a CitySearchEvent on the
 * default EventBus, and onEvent hides the loading dialog and either fills the city list or shows
 * the empty view. The activity registers with EventBus in initView and unregisters in onDestroy,
 * so events are received only while the screen exists.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import com.android.ijoysoftlib.view.avi.AVLoadingIndicatorView;
import com.prisario.browser.activity.base.WebBaseActivity;

import net.fast.web.browser.R;

import dialog.DialogHelper;

import app.list.TextItemAdapter;

import common.AppSettings;

import app.settings.ThemeManager;

import utils.InputBinder;

import org.greenrobot.eventbus.EventBus;

import loading.LoadingHelper;

import app.text.ClipboardHelper;

import weather.WeatherRequests;

import event.CitySearchEvent;

/**
 * <p>
 * 添加城市界面
 */
public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {

    private Toolbar toolbar;

    private View contentContainer;

    // 搜索的输入框
    private AppCompatEditText searchEdit;

    /**
     * cityAdapter (built with 2) feeds recentCityList and receives the search results in onEvent.
     * searchAdapter (built with 1) is attached to search_list.
     */
    private TextItemAdapter cityAdapter, searchAdapter;

    private View emptyView;

    private AVLoadingIndicatorView loadingView;

    private RecyclerView recentCityList;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_page_add_city;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setFullScreen(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentContainer = findViewById(R.id.content_container);
        searchEdit = (AppCompatEditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);
        // The activity listens to its own field. Any text change hides the empty view through
        // onTextChanged.
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.search_go).setOnClickListener(this);
        RecyclerView searchList = (RecyclerView) findViewById(R.id.search_list);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.item_loading_view);
        loadingView.setIndicatorColor(ThemeManager.getInstance().getAccentColor());
        searchList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        searchAdapter = new TextItemAdapter(this, 1);
        searchList.setAdapter(searchAdapter);
        recentCityList = (RecyclerView) findViewById(R.id.add_city_list);
        recentCityList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        cityAdapter = new TextItemAdapter(this, 2);
        recentCityList.setAdapter(cityAdapter);
        emptyView = findViewById(R.id.empty_view);
        InputBinder.bind(searchEdit, this);
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * With the default EventBus thread mode, this runs on the thread that posts the event. A null
     * or empty result shows the empty view and leaves the previous adapter items in place. A
     * non-empty result hides the empty view and replaces the items.
     */
    @Subscribe
    public void onEvent(CitySearchEvent event) {
        LoadingHelper.hideLoading();
        if (event.cities == null || event.cities.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            cityAdapter.setItems(event.cities);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The loading dialog is hidden after the back navigation, so it does not outlive the
        // screen when the user leaves mid-search.
        LoadingHelper.hideLoading();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        contentContainer.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bottom_night_bg : R.drawable.dialog_bottom_day_bg);
    }

    @Override
    public void onClick(View v) {
        // Of the views, only the search_go button is wired to this listener.
        if (v.getId() == R.id.search_go) {
            submitCity(ClipboardHelper.getText(searchEdit));
        }
    }

    /**
     * 提交搜索城市信息
     *
     * @param city 城市
     */
    private void submitCity(String city) {
        // A null or empty query returns before any dialog or request, so nothing is shown and no
        // search is sent.
        if (TextUtils.isEmpty(city)) return;
        DialogHelper.Builder build = DialogHelper.Builder.create(this);
        build.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the back key while the dialog shows hides the loading dialog.
                // Returning false lets the dialog still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    LoadingHelper.hideLoading();
                }
                return false;
            }
        };
        build.message = getResources().getString(R.string.loadingMessage);
        // The loading dialog is shown before the request; it is hidden in onEvent(CitySearchEvent).
        LoadingHelper.showLoading(this, build);
        WeatherRequests.searchCities(city);
    }

    @Override
    protected void onDestroy() {
        // Teardown hides any loading dialog, empties the city adapter and unregisters only if
        // still registered, before the base class finishes destruction.
        LoadingHelper.hideLoading();
        if (cityAdapter != null) {
            cityAdapter.clearItems();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing clears a previous "no results" state at once, before any new search is sent.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Several IME actions submit the search, as does a hardware Enter key-down. The event is
        // null for IME actions, hence the null check. Returning true consumes the action, and an
        // Enter key-up falls through to false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitCity(ClipboardHelper.getText(searchEdit));
            return true;
        }
        return false;
    }
}
