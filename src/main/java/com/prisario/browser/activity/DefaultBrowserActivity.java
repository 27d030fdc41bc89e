/*
 * Shows whether this browser is the device's default browser and sends the user to the system
 * screen where that can be changed. initView builds a vendor-specific list of resolver package
 * names and decides whether the default apps settings page may be used. It then reads the current
 * default package and lets updateStatusView pick one of three layouts. The button opens default
 * apps settings, the browser chooser or the current default's app details page, each with its own
 * request code. On return, onActivityResult rereads the default package and either closes the
 * screen or redraws the status.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.BrowserDialogs;
import app.browser.BrowserUtils2;
import common.AppSettings;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;

import util.AppConfig;
import app.util.ToastUtil;
import util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {

    /**
     * These codes let onActivityResult tell which of the three screens returned; all three end in
     * the same refresh path.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 300;
    private static final int REQUEST_CODE_BROWSER_CHOOSER = 301;
    private static final int REQUEST_CODE_DEFAULT_APPS = 302;

    /**
     * Package of the current default browser as reported by BrowserUtils2. It may be null, and it
     * may be a resolver package when no browser has been chosen.
     */
    private String defaultPackageName;
    /**
     * True when the button should open default apps settings. It is set only by
     * collectHandlerPackages and read by updateStatusView and onClick.
     */
    private boolean canManageDefaultApps = false;
    private Toolbar toolbar;
    /**
     * Raw list of String package names whose presence as the default means a resolver answers and
     * no browser is chosen. collectHandlerPackages fills it.
     */
    private List handlerPackages;
    private FrameLayout defaultContainer;
    private ImageView statusIcon;
    private LinearLayout setLayout;
    private LinearLayout unsetLayout;
    private View divider;
    private TextView statusText;
    private TextView actionText;

    /**
     * Tells whether the default package is one of the resolver packages, meaning no real browser
     * is set as default. A null default never matches, because equals is called on the list
     * entries.
     */
    private boolean isPackageListed() {
        for (String packageName : (List<String>) handlerPackages) {
            if (packageName.equals(defaultPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires a browsable VIEW intent for a web address so the system shows its browser chooser,
     * where this app can be picked and made the default.
     */
    private void openBrowserChooser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW)
                .putExtra(getPackageName(), "ExampleVendor")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setDataAndType(Uri.parse("http://www.vendor.example"), null);
        startActivityForResult(browserIntent, REQUEST_CODE_BROWSER_CHOOSER);
    }

    /**
     * Opens the app details page of the given package, where its open-by-default setting can be
     * cleared. If no activity handles the intent, the exception is dropped and the screen stays as
     * it is.
     */
    private void openAppSettings(String packageName) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", packageName, null));
        try {
            startActivityForResult(appSettings, REQUEST_CODE_APP_SETTINGS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears and refills handlerPackages and sets canManageDefaultApps from the device maker and
     * brand. Huawei devices list their own resolver and allow default apps settings only on a new
     * version with EMUI version 4 or lower. Lenovo devices list two resolvers. All other devices
     * list the platform resolver "android".
     */
    private void collectHandlerPackages() {
        handlerPackages.clear();
        String manufacturer = Build.MANUFACTURER;
        // The brand is upper-cased to meet the case-sensitive contains test against the upper-case
        // vendor list below.
        String brand = Build.BRAND.toUpperCase();
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(brand)) {
            handlerPackages.add("com.huawei.android.internal.app");
            canManageDefaultApps = VersionUtils.isNewVersion()
                    && BrowserUtils2.getEmuiVersion() <= 4;
        } else if ("LENOVO".equalsIgnoreCase(manufacturer) || "LENOVO".equalsIgnoreCase(brand)) {
            // This branch leaves canManageDefaultApps at its initial false, so Lenovo devices
            // always use the chooser or app details path.
            handlerPackages.add("com.zui.resolver");
            handlerPackages.add("android");
        } else {
            handlerPackages.add("android");
            // devices of the listed vendors are never sent to the default apps settings
            canManageDefaultApps = VersionUtils.isNewVersion()
                    && !("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer)
                    || "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_default_browser;
    }

    /**
     * Chooses one of three states. When default apps settings are allowed: if another package is
     * default, the settings icon and hint show; if this app is default, the set layout shows.
     * Otherwise: a resolver as default shows the chooser icon and hint; another browser as default
     * hides the container and shows the unset layout with its action text; this app as default
     * shows the set layout. Example: on a generic device whose default is "android",
     * isPackageListed is true, so the chooser icon appears.
     */
    protected void updateStatusView() {
        AppConfig.log("DebugLog", "DefaultPackageName = " + defaultPackageName);
        if (canManageDefaultApps) {
            if (!getPackageName().equals(defaultPackageName)) {
                defaultContainer.setVisibility(View.VISIBLE);
                unsetLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                setLayout.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                if (ThemeManager.getInstance().isNightMode()) {
                    statusIcon.setImageResource(DrawableIds.default_browser_settings_night);
                } else {
                    statusIcon.setImageResource(DrawableIds.default_browser_settings);
                }
                statusText.setText(StringRes.default_browser_hint);
                return;
            }
        } else {
            if (isPackageListed()) {
                defaultContainer.setVisibility(View.VISIBLE);
                unsetLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                setLayout.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
                if (ThemeManager.getInstance().isNightMode()) {
                    statusIcon.setImageResource(DrawableIds.default_browser_chooser_night);
                } else {
                    statusIcon.setImageResource(DrawableIds.default_browser_chooser);
                }
                statusText.setText(StringRes.default_browser_hint);
                return;
            }
            // Also reached when the default is null, since equals with null is false; the user
            // must clear another app's default first.
            if (!getPackageName().equals(defaultPackageName)) {
                defaultContainer.setVisibility(View.GONE);
                unsetLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                actionText.setVisibility(View.VISIBLE);
                statusText.setText(StringRes.default_browser);
                return;
            }
        }
        // Shared end state for this app being the default: only the set layout is shown, without
        // the status icon.
        defaultContainer.setVisibility(View.VISIBLE);
        unsetLayout.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        setLayout.setVisibility(View.VISIBLE);
        actionText.setVisibility(View.GONE);
        statusText.setText(StringRes.default_browser);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppSettings.setFlag(true);
        // The list must exist and be filled before updateStatusView runs, because isPackageListed
        // iterates it and the flag decides the branch.
        handlerPackages = new ArrayList<>();
        collectHandlerPackages();
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        defaultContainer = findViewById(ViewIds.default_browser_container);
        statusIcon = findViewById(ViewIds.default_browser_icon);
        setLayout = findViewById(ViewIds.default_browser_set_layout);
        divider = findViewById(ViewIds.default_browser_divider);
        statusText = findViewById(ViewIds.default_browser_status);
        unsetLayout = findViewById(ViewIds.default_browser_unset_layout);
        actionText = findViewById(ViewIds.default_browser_action);
        findViewById(ViewIds.default_browser_button).setOnClickListener(this);
        // Read after the views are bound so the first updateStatusView has both the package and
        // the widgets.
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
        updateStatusView();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rereads the default on every return, since the user may have changed it in any of the
        // three screens.
        defaultPackageName = BrowserUtils2.getDefaultBrowserPackage(this);
        switch (requestCode) {
            case REQUEST_CODE_BROWSER_CHOOSER:
                // Only the chooser gives a failure toast; this case then falls through to the
                // shared refresh.
                if (!getPackageName().equals(defaultPackageName)) {
                    ToastUtil.show(this, StringRes.set_default_browser_failed);
                }
                // falls through
            case REQUEST_CODE_APP_SETTINGS:
            case REQUEST_CODE_DEFAULT_APPS:
                // When the browser role is available, the screen closes instead of redrawing;
                // otherwise the status is rebuilt from the new default. Other request codes do
                // nothing here.
                if (BrowserDialogs.isBrowserRoleAvailable(this)) {
                    finish();
                } else {
                    updateStatusView();
                }
        }
    }

    /**
     * Sends the button to the screen that matches the state shown: default apps settings, the
     * browser chooser when a resolver or no browser is default, or the details page of the current
     * default browser.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.default_browser_button) {
            if (canManageDefaultApps) {
                try {
                    // A missing default apps screen is only logged; canManageDefaultApps stays
                    // true, so the next press tries the same screen again.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), REQUEST_CODE_DEFAULT_APPS);
                } catch (Exception e) {
                    AppConfig.log("DebugLog", "Default apps settings not exist");
                }
            } else {
                // A null default is handled like a resolver, because there is no app whose details
                // page could be opened.
                if (isPackageListed() || defaultPackageName == null) {
                    openBrowserChooser();
                } else {
                    openAppSettings(defaultPackageName);
                }
            }
        }
    }
}
