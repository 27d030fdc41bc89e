package com.prisario.browser.activity.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the home-screen widgets. The app asks for a refresh with an APPWIDGET_UPDATE broadcast
 * that carries a flag per widget kind (WidgetDataManager); a widget refreshes all its instances
 * when shouldUpdate accepts the broadcast's extras.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    protected static final String TAG = "BaseWidget";

    /** Whether the update broadcast with these extras is meant for this widget. */
    protected abstract boolean shouldUpdate(Bundle bundle);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            if (extras != null && shouldUpdate(extras)) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids == null) {
                    ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
                }
                onUpdate(context, manager, ids);
            }
            return;
        }
        super.onReceive(context, intent);
    }
}
