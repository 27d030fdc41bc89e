/*
 * Runs a Wi-Fi check screen: it downloads a fixed test file through DownloadManager, turns
 * download progress into a speed label, and after a finished download, a network change or a
 * 30-second timeout swaps the scan animation for a result animation with a safe, unsafe or
 * not-connected message. A broadcast receiver turns Wi-Fi disabled or disconnected broadcasts into
 * NetworkChangeEvent posts, which this activity receives through its EventBus subscription.
 * speedText is the state shared by the progress callback, the timeout runnable and the finish
 * callback. Leaving through back or destroy cancels all DownloadManager tasks and removes the
 * pending timeout.
 */
package com.prisario.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.WifiScanAnimationView;

import common.AppUtils;
import common.WifiUtils;

import util.AppConfig;

import constants.DownloadConstants;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadRequestBuilder;

import event.NetworkChangeEvent;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

import net.fast.web.browser.R;

import theme.ThemeManager;

import util.MainThreadHandler;
import util.StorageUtils;

public class WifiScanActivity extends WebBaseActivity implements DownloadListener {

    private Toolbar toolbar;
    private WifiScanAnimationView scanView;
    private LottieAnimationView completeView;
    private TextView speedView;
    /**
     * The "0.0Mb/s" value means no progress has arrived yet; refreshRunnable compares against it
     * to pick the not-connected message.
     */
    private String speedText = "0.0Mb/s";
    private TextView wifiNameView;
    /**
     * startTime is reset by each startSpeedTest call, and the speed is measured from it.
     */
    private long startTime;
    private long downloadedBytes;
    private long lastTime;

    @Override
    public int getThemeColor() {
        return (AppUtils.getThemeColor());
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scanView = findViewById(R.id.scan);
        completeView = findViewById(R.id.scan_complete);
        speedView = findViewById(R.id.speed);
        speedView.setText(getResources().getString(R.string.speed, "0.0Mb/s"));
        wifiNameView = findViewById(R.id.wifi_name);

        registerWifiReceiver();

        startSpeedTest();
        scanView.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.GONE);
        scanView.startScan();
        // When the lookup returns the fallback text, the name view is made INVISIBLE, so it keeps
        // its layout space.
        String ssid = WifiUtils.getSsid(this, "<unknown ssid>");
        if (ssid != null && ssid.contains("<unknown ssid>")) {
            wifiNameView.setVisibility(View.INVISIBLE);
        } else {
            wifiNameView.setText(ssid);
        }

        // The 30-second timeout; showResult removes it, so an earlier result stops it from firing.
        MainThreadHandler.getInstance().postDelayed(refreshRunnable, 30 * 1000);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            // The download may still be running, so it is stopped before a result is chosen.
            cancelDownload();
            if (TextUtils.equals(speedText, "0.0Mb/s")) {
                showResult(getResources().getString(
                      R.string.wifi_unconnect),
                      getResources().getString(R.string.wifi_connect_tip));
                return;
            }
            // 测速结束
            // 判断是否安全连接
            boolean isWifiSafe = WifiUtils.getSecurityLevel(WifiScanActivity.this) == 0;
            showResult(isWifiSafe ? getResources().getString(R.string.wifi_safe)
                  : getResources().getString(R.string.wifi_unsafe), getResources()
                  .getString(R.string.speed, speedText));
        }
    };

    private void cancelDownload() {

        // Both calls act on every DownloadManager task, not only the speed test.
        DownloadManager.cancelAll();
        DownloadManager.clearTasks();
    }

    private void showResult(String text, String speedText) {

        // Removing the timeout here keeps a later timer run from overwriting a result that is
        // already shown.
        MainThreadHandler.getInstance().removeCallbacks(refreshRunnable);
        scanView.setVisibility(View.GONE);
        completeView.setVisibility(View.VISIBLE);
        scanView.stopScan();
        completeView.playAnimation();
        wifiNameView.setText(text);
        speedView.setText(speedText);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().tintToolbar(toolbar, Color.WHITE);
    }

    private WifiStateReceiver wifiStateReceiver;

    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * wifi 网络广播
     */
    class WifiStateReceiver extends BroadcastReceiver {
        protected String tag = "NetBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // 1 is WifiManager.WIFI_STATE_DISABLED, so turning Wi-Fi off ends the test as not
                // connected.
                if (state == 1) {
                    EventBus.getDefault().post(new NetworkChangeEvent());
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

                    // Only CONNECTED is ignored; any other network state posts the event that
                    // leads netError to show the not-connected result.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        //已连接
                    } else {
                        EventBus.getDefault().post(new NetworkChangeEvent());
                    }

                }
            }
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isNightModeEnabled() {
        return false;
    }

    private void startSpeedTest() {
        // Clears earlier tasks first, then saves the file in the download directory with two
        // threads; startTime is taken after enqueue.
        cancelDownload();
        DownloadManager.enqueue(new DownloadRequestBuilder().setUrl("https://ipv4.appliwave.testdebit.info:1194/1M.iso").setPathProvider(rawName -> StorageUtils.getDownloadDir() + File.separator + "1M.iso").setThreadCount(2).setListener(this).setTimeouts(DownloadConstants.CONNECT_TIMEOUT, DownloadConstants.READ_TIMEOUT).setConfig(AppConfig.getDefault()));
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDownloadStart(String url) {

    }

    @Override
    public void onDownloadProgress(String url, long size, long downloadedSize) {
        // 计算速度
        downloadedBytes = downloadedSize;
        lastTime = System.currentTimeMillis();
        long byteSize = size;
        // Speed is the size over elapsed milliseconds, times 1000; Math.max keeps the divisor at
        // least 1. For example, a size of 1,000,000 after 2,000 ms gives 500,000 per second, and
        // times 8 that is 4,000,000 passed to formatSpeed.
        long speed = byteSize * 1000 / Math.max(1, Math.abs(lastTime - startTime));
        // 转换成bit
        speed *= 8;
        String speedText = WifiUtils.formatSpeed(speed);
        this.speedText = speedText;
        // The runnable reads the field when it runs, so it shows the latest formatted value.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                speedView.setText(getResources().getString(R.string.speed, WifiScanActivity.this.speedText));
            }
        });
    }

    @Override
    public void onDownloadFinished(String url, int status) {
        // Status 0 counts as success and shows the result at once; any other status starts the
        // test again, which resets startTime.
        if (status == 0) {
            // 测速/下载结束
            // 判断是否安全连接
            boolean isWifiSafe = WifiUtils.getSecurityLevel(WifiScanActivity.this) == 0;
            showResult(isWifiSafe ? getResources().getString(R.string.wifi_safe) : getResources().getString(R.string.wifi_unsafe), getResources().getString(R.string.speed, speedText));
        } else {
            // 重新下载
            startSpeedTest();
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.wifi_scan_layout;
    }

    @Subscribe
    public void netError(NetworkChangeEvent event) {
        // Cancels downloads before showing the not-connected result so that no more progress
        // updates arrive.
        cancelDownload();
        showResult(getResources().getString(R.string.wifi_unconnect), getResources().getString(R.string.wifi_connect_tip));
    }

    @Override
    public void onBackPressed() {
        cancelDownload();
        MainThreadHandler.getInstance().removeCallbacks(refreshRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Unregisters both the subscriber and the receiver that onCreateContent registered, then
        // drops downloads and the timeout.
        EventBus.getDefault().unregister(this);
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
        cancelDownload();
        MainThreadHandler.getInstance().removeCallbacks(refreshRunnable);
        super.onDestroy();
    }
}
