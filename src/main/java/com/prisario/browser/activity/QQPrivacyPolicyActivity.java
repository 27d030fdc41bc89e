/*
 * Shows the privacy-policy text, preferring a copy downloaded to external storage and falling back
 * to the bundled asset. initView starts two background tasks: loadPrivacyPolicy reads the text
 * into contentText, and downloadPrivacyPolicy refreshes the stored copy when it is missing or past
 * the 30-day limit. The download saves its fetch time and an MD5 hex string in AppPreferences. The
 * loader compares that string with a fresh hash of the file. On a mismatch it deletes the file,
 * starts a new download and shows the asset instead.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import task.TaskBody;
import task.TaskBuilder;
import task.TaskCallback;
import task.TaskContext;

import app.dialog2.FileHasher;

import app.browser.AppPreferences;
import app.browser.PrivacyState;

import app.resids.ViewIds;
import app.resids.LayoutIds;

import app.settings.ThemeManager;

public class QQPrivacyPolicyActivity extends WebBaseActivity {
    /**
     * AppPrivacy.html is the finished copy and AppPrivacy.html.ijs the partial download; both
     * tasks build their paths from this folder.
     */
    private static final String PRIVACY_DIR = Environment.getExternalStorageDirectory().getPath() + "/WebBrowser";
    private Toolbar toolbar;
    private TextView titleView;
    private ScrollView contentScroll;
    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityPrivacyPolicy;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        titleView = (TextView) findViewById(ViewIds.toolbarTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contentScroll = (ScrollView) findViewById(ViewIds.privacyScroll);
        contentText = (TextView) findViewById(ViewIds.privacyText);
        loadPrivacyPolicy();
        downloadPrivacyPolicy();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // The title text also takes the toolbar colour from ThemeManager.
        titleView.setTextColor(ThemeManager.getInstance().getToolbarColor());
    }

    private void downloadPrivacyPolicy() {
        TaskBuilder.with(this)
                .setTask(new TaskBody<QQPrivacyPolicyActivity, Void, Void>() {
                    @Override
                    public Void run(QQPrivacyPolicyActivity activity, TaskContext context, Void... unused) {
                        String downloadVersion = "https://policy.example/AppPrivacy.txt";
                        HttpURLConnection connection = null;
                        InputStream is = null;
                        OutputStream os = null;
                        File file = new File(PRIVACY_DIR + "/AppPrivacy.html");
                        // 下载用的临时文件,AppPrivacy.html.ijs
                        File downloadFile = new File(PRIVACY_DIR + "/AppPrivacy.html.ijs");
                        try {
                            // 隐私政策文件存在并且一个月内已经下载过,不需要再下载.
                            if (file.exists()) {
                                // A missing timestamp gives -1, so now minus -1 exceeds the limit
                                // and the download proceeds even though the file exists.
                                long time = AppPreferences.getInstance().getLong("prisario_privacy_policy_time", -1);
                                // 文件下载时间是否超过一个月(3600 * 1000 * 24 * 30).
                                if ((System.currentTimeMillis() - time) <= 2592000000L) {
                                    return null;
                                }
                            }

                            // 若/AppPrivacy.html.ijs文件不存在
                            if (!downloadFile.exists()) {
                                File dir = new File(PRIVACY_DIR);
                                // 文件夹已经存在,创建这个文件.
                                if (dir.exists()) {
                                    if (!downloadFile.createNewFile()) {
                                        return null;
                                    }
                                } else {
                                    // 文件夹不存在,创建文件夹后再次判断是否创建这个文件.
                                    if (dir.mkdirs()) {
                                        if (!downloadFile.createNewFile()) {
                                            return null;
                                        }
                                    }
                                }
                            }

                            URL url = new URL(downloadVersion);
                            connection = (HttpURLConnection) url.openConnection();
                            is = connection.getInputStream();
                            os = new FileOutputStream(downloadFile);
                            // One byte per loop is written and fed to the digest at once, so the
                            // hash covers the same bytes that are saved.
                            byte[] bytes = new byte[1];
                            int length;

                            // 生成MessageDigest对象
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            while ((length = is.read(bytes)) != -1) {
                                os.write(bytes);
                                // 添加网络数据到MessageDigest对象
                                digest.update(bytes, 0, length);
                            }
                            // 修改文件名为/AppPrivacy.html
                            if (downloadFile.renameTo(file)) {
                                AppPreferences.getInstance().putLong2("prisario_privacy_policy_time", System.currentTimeMillis());

                                // 将整个下载文件内容计算一次MD5值,并保存起来.
                                BigInteger bigInt = new BigInteger(1, digest.digest());
                                String md5Value = bigInt.toString(16);
                                AppPreferences.getInstance().putString2("prisario_privacy_policy_md5", md5Value);
                                Log.d("PrivacyLog", "下载文件的MD5值 = " + md5Value);
                            }
                        } catch (Exception e) {
                            // Any network or file error ends the attempt with only a log line; the
                            // timestamp is not updated, so the next visit retries.
                            Log.d("PrivacyLog", "隐私文件下载错误");
                        } finally {
                            // Closing is best effort, and any exception here is swallowed.
                            try {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                if (is != null) {
                                    is.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                        return null;
                    }
                })
                .setCallback(new TaskCallback<QQPrivacyPolicyActivity, Void>() {
                    @Override
                    public void onResult(QQPrivacyPolicyActivity activity, Void aVoid) {

                    }
                }).execute();
    }

    private void loadPrivacyPolicy() {
        TaskBuilder.with(this)
                .setTask(new TaskBody<QQPrivacyPolicyActivity, Void, String>() {
                    @Override
                    public String run(QQPrivacyPolicyActivity activity, TaskContext context, Void... unused) {
                        // A null activity yields empty text.
                        if (null == activity) {
                            return "";
                        }
                        InputStream is = null;
                        InputStreamReader isr = null;
                        BufferedReader reader = null;
                        StringBuilder builder = new StringBuilder();
                        File file = new File(PRIVACY_DIR + "/AppPrivacy.html");
                        try {
                            // 检查通过并且本地文件存在
                            if (PrivacyState.isAccepted(QQPrivacyPolicyActivity.this, "") && file.exists()) {
                                // 取出下载文件的MD5值,看是否正确,如果不正确,则删除本地文件,并重新下载文件.
                                String lastMd5 = AppPreferences.getInstance().getString("prisario_privacy_policy_md5", "Acmesoft");
                                String loadMD5 = FileHasher.computeMd5(PRIVACY_DIR + "/AppPrivacy.html");
                                // MD5值不一致,删除本地文件,并下载新文件.并从assets中读取默认隐私文件
                                if (!loadMD5.equals(lastMd5)) {
                                    if (file.delete()) {
                                        Log.d("PrivacyLog", "读取文件的MD5值与下载的不一致，故删除");
                                        // The new download runs as its own task; this read goes on
                                        // with the asset and does not wait for it.
                                        activity.downloadPrivacyPolicy();
                                    }
                                    is = QQPrivacyPolicyActivity.this.getResources().getAssets().open("AppPrivacy.html");
                                    isr = new InputStreamReader(is, "utf-8");
                                } else {
                                    // 数据佐证完毕,准备加载下载文件
                                    is = new FileInputStream(file);
                                    // The downloaded file is decoded as GB2312, while the asset is
                                    // read as UTF-8.
                                    isr = new InputStreamReader(is, "GB2312");
                                }
                            } else {
                                // 否则读取assets中的文件
                                is = QQPrivacyPolicyActivity.this.getResources().getAssets().open("AppPrivacy.html");
                                isr = new InputStreamReader(is, "utf-8");
                            }

                            reader = new BufferedReader(isr);
                            String str;
                            while ((str = reader.readLine()) != null) {
                                // Each line is indented by four spaces and followed by a newline,
                                // and the last newline is then removed, so lines "a" and "b"
                                // become "    a\n    b".
                                builder.append("    ");
                                builder.append(new String(str.getBytes("utf-8"), "utf-8"));
                                builder.append("\n");
                            }
                            if (builder.length() != 0) {
                                builder.deleteCharAt(builder.lastIndexOf("\n"));
                            }
                        } catch (Exception e) {

                        } finally {
                            try {
                                if (isr != null) {
                                    isr.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e) {
                            }

                        }
                        // Returns whatever was read before any exception, which is empty if
                        // reading failed at once.
                        return builder.toString();
                    }
                }).setCallback(new TaskCallback<QQPrivacyPolicyActivity, String>() {
            @Override
            public void onResult(QQPrivacyPolicyActivity activity, String s) {
                // The text is set only when the task hands back a non-null activity.
                if (null != activity) {
                    contentText.setText(s);
                }
            }
        }).executeSingle();
    }

}
