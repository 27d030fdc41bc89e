/*
 * Search bar widget provider: onUpdate runs on BackgroundExecutor and builds one RemoteViews with
 * a click target for a new-tab search, the hint text and the current search engine's icon, then
 * applies it to all given widget ids. Updates proceed for requests carrying widget ids or
 * broadcasts with the search-bar-changed extra, and failures are logged, leaving the widget
 * unchanged.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.browser.BrowserIntents;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;

import com.prisario.browser.activity.base.BaseWidget;

import util.AppConfig;

import widget.WidgetDataManager;

import executor.BackgroundExecutor;

public class WidgetSearchBar extends BaseWidget {

	@Override
	protected boolean shouldUpdate(Bundle bundle) {
		return bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)
				|| bundle.getBoolean("widget_key_search_bar_changed", false);
	}

	public void updateWidget(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
		if (widgetIds == null || widgetIds.length == 0) return;
		try {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widgetSearchBar);
			remoteViews.setOnClickPendingIntent(ViewIds.searchBar, BrowserIntents.getNewTabSearchPendingIntent(context));
			remoteViews.setTextViewText(ViewIds.searchBarHint, context.getString(StringRes.searchHint));
			// The icon resource is looked up on every update instead of being fixed in the layout.
			remoteViews.setImageViewResource(ViewIds.searchEngineIcon, BrowserIntents.getSearchEngineIconRes());
			widgetManager.updateAppWidget(widgetIds, remoteViews);
		} catch (Exception e) {
			AppConfig.logError(TAG, e);
		}
	}

	@Override
	public void onUpdate(Context context, final AppWidgetManager widgetManager, final int[] widgetIds) {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				updateWidget(context, widgetManager, widgetIds);
			}
		});
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Unlike the other widgets, this one sets only the first init flag.
		WidgetDataManager.getInstance().broadcastWidgetInit(true, false, false);
	}
}
