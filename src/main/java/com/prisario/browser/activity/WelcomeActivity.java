/*
 * Splash screen that starts the app and hands over to MainActivity. initView starts the splash at
 * once: startSplash records the channel and marks the policy accepted. startLoading then creates
 * shortcuts, initialises the app and, 1.5 seconds later, runs the policy check whose callback
 * opens the main screen with the launching intent's action and data. A launch that is not its
 * task's root skips the splash once the policy has been accepted. Permission and activity results
 * either restart the splash or end the app.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import helper.PermissionHelper;

import app.browser.BrowserUtils2;
import app.browser.DeviceUtils;
import app.browser.ShortcutUtil;
import helper.ThemeConfig;

import common.AppSettings;
import net.fast.web.browser.R;
import util.AppContextHolder;
import app.util.DelayedExecutor;
import app.util.DisplayUtils;
import app.util.StatusBarUtils;

import dialog.DialogHelper;

public class WelcomeActivity extends WebBaseActivity {
    private final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    private View bgView, footerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void applyTheme() {
        setTheme(BrowserUtils2.getDefaultStyleRes());
    }

    @Override
    protected void initView(Bundle bundle) {
        bgView = findViewById(R.id.welcome_bg);
        footerView = findViewById(R.id.welcome_footer);
        // The tablet-only footer is evaluated here and again in onConfigurationChanged.
        footerView.setVisibility(DisplayUtils.isTablet(this) ? View.VISIBLE : View.GONE);
        startSplash();
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isNavBarTranslucent() {
        return true;
    }

    @Override
    public boolean interceptCreate() {
        // startSplash sets the policy flag, so after the first run any launch that is not the
        // task's root goes straight to the main screen with no transition animation.
        if (!isTaskRoot() && AppContextHolder.getInstance().isPolicyAccepted()) {
            overridePendingTransition(0, 0);
            openMainActivity();
            return true;
        }
        return super.interceptCreate();
    }

    @Override
    public boolean isPermissionNeeded() {
        return false;
    }

    @Override
    public void applyWindowStyle() {
        StatusBarUtils.setNavBarTranslucent(this, true, 0);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, true);
        getWindow().getDecorView().setSystemUiVisibility(1280);
    }

    public void startSplash() {
        bgView.setVisibility(View.VISIBLE);
        AppSettings.setChannel(getApplicationContext(), ThemeConfig.getChannel());
        AppContextHolder.getInstance().setPolicyAccepted(true);
        startLoading();
    }

    private void startLoading() {
        ShortcutUtil.createAppShortcuts(getApplicationContext());
        AppSettings.initApp(getApplicationContext());
        setVisibleStatus(bgView, false);
        DelayedExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main screen opens only from this policy check's callback, after the 1.5
                // second delay.
                AppSettings.checkPolicy(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        openMainActivity();
                    }
                });
            }
        }, 1500);
    }

    /**
     * Forwards the launch intent's action only when it is non-empty, and its data together with
     * its MIME type, so a launch carrying a URI hands it on. finish keeps the splash out of the
     * back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            if (!TextUtils.isEmpty(intent2.getAction())) {
                intent.setAction(intent2.getAction());
            }

            if (intent2.getData() != null) {
                intent.setDataAndType(intent2.getData(), intent2.getType());
            }

        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 3001, the splash restarts if storage permission is now held; otherwise the
        // app is ended.
        if (requestCode == 3001) {
            if (PermissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                startSplash();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        footerView.setVisibility(DisplayUtils.isTablet(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, strings, grantResults);
        // Request code 3000 ends the app; codes other than 1 and 3000 are ignored.
        if (requestCode != 1) {
            if (requestCode == 3000) {
                AndroidUtil.end(this);
            }
        } else {
            // Finds where the storage permission sits in the request, because its grant result is
            // at the same index. If it was not requested, the splash starts whenever any result
            // came back. A 0 (granted) proceeds, a -1 (denied) shows the permission dialog and
            // stops, and any other value stops silently. An empty result array does nothing.
            int index = -1;
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    index = i;
                }
            }
            if (grantResults.length > 0) {
                if (index != -1) {
                    switch (grantResults[index]) {
                        case 0:
                            break;
                        case -1:
                            DialogHelper.showDialog(this, DeviceUtils.getDialogMessage(this, 0));
                            return;
                        default:
                            return;
                    }
                }
                startSplash();
            }
        }
    }
}
