package com.lb.library;

import android.content.Context;

/**
 * Gives library code the application context; AndroidUtil.init fills it.
 */
public class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    private Context context;

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
