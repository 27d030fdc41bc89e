/*
 * Splash entry point that starts the app and then hands over to MainActivity. When the task
 * already has other activities and the app was initialised earlier, interceptCreate forwards to
 * MainActivity at once instead of showing the splash. Otherwise initView calls initApp, which
 * configures ads with a filter that only allows MainActivity, marks the app initialised and
 * schedules a delayed splash ad; when the ad finishes, the launching action and data are forwarded
 * to MainActivity and this activity ends.
 */
package com.prisario.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.prisario.browser.activity.MainActivity;
import com.prisario.common.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import ads.AdManager;

import dialog.DialogHelper;

import filter.ActivityFilter;

import util.AppConfig;
import helper.Initializer;
import helper.PermissionHelper;

import net.fast.web.browser.R;

import permission.PermissionUtil;

import utils.AppStatus;
import utils.HandlerUtil;
import com.lb.library.ScreenUtil;
import utils.StatusBarUtil;

public class WelcomeActivity extends WebBaseActivity {


    private View rootView;

    private View bottomSpace;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtil.setImmersive(this, true, 0);
        StatusBarUtil.setStatusBarColor(this, 0, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        rootView = findViewById(R.id.root);
        bottomSpace = findViewById(R.id.bottom_space);
        // Reserves bottom space only while a navigation bar exists; onConfigurationChanged
        // re-checks this because the bar can change with orientation.
        bottomSpace.setVisibility(ScreenUtil.hasNavigationBar(this) ? View.VISIBLE : View.GONE);

        initApp();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public boolean interceptCreate() {
        // Returning true skips normal creation, so initView and initApp never run on this path.
        if (!isTaskRoot() && AppStatus.getInstance().isInitialized()) {
            overridePendingTransition(0, 0);
            openMainActivity();
            return true;
        }
        return super.interceptCreate();
    }

    private void scheduleStartup() {
        Initializer.init(getApplicationContext());
        AdManager.init(getApplicationContext());
        applyWindowInsets(rootView, false);
        // The splash ad is requested 1500 ms after initialisation, and MainActivity opens only
        // from the ad callback.
        HandlerUtil.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.showSplashAd(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        openMainActivity();
                    }
                });
            }
        }, 1500);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            // The action is copied only when non-empty, and the data URI is copied with its MIME
            // type, so links that opened the app reach MainActivity.
            if (!TextUtils.isEmpty(currentIntent.getAction())) {
                intent.setAction(currentIntent.getAction());
            }
            if (currentIntent.getData() != null) {
                intent.setDataAndType(currentIntent.getData(), currentIntent.getType());
            }
        }
        startActivity(intent);
        AndroidUtil.end(this);
    }

    public void initApp() {
        rootView.setVisibility(View.VISIBLE);
        // Ads may appear only over a MainActivity that reports canShowAd; any other activity is
        // rejected.
        ActivityFilter activityFilter = new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                if (activity instanceof MainActivity) {
                    return ((MainActivity) activity).canShowAd();
                }
                return false;
            }
        };
        AdManager.setup(getApplicationContext(), activityFilter, AppConfig.getAdConfig());
        // Setting the flag here enables the interceptCreate shortcut on later launches that are
        // not the task root.
        AppStatus.getInstance().setInitialized(true);
        scheduleStartup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from request 3001 the storage permission is re-checked: if held, start-up
        // continues; if not, the activity ends.
        if (requestCode == 3001) {
            if (PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                initApp();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bottomSpace.setVisibility(ScreenUtil.hasNavigationBar(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Holds the position of the storage permission in the result arrays; it stays -1 when
            // storage was not part of this request.
            int storageIndex = -1;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    storageIndex = i;
                }
            }
            // An empty grantResults array, as when the request is interrupted, does nothing.
            // Otherwise start-up proceeds unless storage was requested and explicitly denied, in
            // which case the storage dialog is shown.
            if (grantResults.length > 0) {
                if (storageIndex != -1 && grantResults[storageIndex] != PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[storageIndex] == PackageManager.PERMISSION_DENIED) {
                        DialogHelper.showPermissionDialog(this, PermissionHelper.createStorageDialogParams(this, 0));
                    }
                } else {
                    initApp();
                }
            }
        } else if (requestCode == 3000) {
            AndroidUtil.end(this);
        }
    }

}
