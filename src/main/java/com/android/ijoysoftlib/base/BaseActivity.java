package com.android.ijoysoftlib.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ScreenUtil;

/**
 * The maker's base of the app's activities; the app's own base, WebBaseActivity, extends it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }
}
