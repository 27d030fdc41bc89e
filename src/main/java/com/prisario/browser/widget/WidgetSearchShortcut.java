/*
 * Shortcut-row widget provider: each update builds one RemoteViews in which five buttons get their
 * own PendingIntent from BrowserIntents (search, voice search, traceless search, bookmarks and
 * history), adds the current search engine icon and applies it to every given widget id. The work
 * runs on BackgroundExecutor from onUpdate. A null or empty id array skips the update, and any
 * exception is logged without changing the widget. shouldUpdate accepts requests carrying widget
 * ids or broadcasts with the search-shortcut-changed extra.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.browser.BrowserIntents;
import app.resids.ViewIds;
import app.resids.LayoutIds;

import com.prisario.browser.activity.base.BaseWidget;

import util.AppConfig;

import widget.WidgetDataManager;

import executor.BackgroundExecutor;

public class WidgetSearchShortcut extends BaseWidget {

	@Override
	protected boolean shouldUpdate(Bundle bundle) {
		return bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)
				|| bundle.getBoolean("widget_key_search_shortcut_changed", false);
	}

	public void updateWidget(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
		if (widgetIds == null || widgetIds.length == 0) return;
		try {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widgetSearchShortcut);
			remoteViews.setOnClickPendingIntent(ViewIds.shortcutSearch, BrowserIntents.getNewTabSearchPendingIntent(context));
			remoteViews.setOnClickPendingIntent(ViewIds.shortcutVoice, BrowserIntents.getNewTabMicSearchPendingIntent(context));
			remoteViews.setOnClickPendingIntent(ViewIds.shortcutTraceless, BrowserIntents.getTracelessNewTabSearchPendingIntent(context));
			remoteViews.setOnClickPendingIntent(ViewIds.shortcutBookmark, BrowserIntents.getOpenBookmarkPendingIntent(context));
			remoteViews.setOnClickPendingIntent(ViewIds.shortcutHistory, BrowserIntents.getOpenHistoryPendingIntent(context));
			remoteViews.setImageViewResource(ViewIds.shortcutEngineIcon, BrowserIntents.getSearchEngineIconRes());
			// One call applies the same views to all ids, so every instance looks the same.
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
		// Only the middle init flag is set here, unlike the search bar and bookmark widgets.
		WidgetDataManager.getInstance().broadcastWidgetInit(false, true, false);
	}
}
