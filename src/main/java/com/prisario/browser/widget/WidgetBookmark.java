/*
 * Bookmark widget provider: it sets the header count, binds the list to BookmarkRemoteViewsService
 * and handles row clicks by opening a URL or moving through folders. Folder navigation state is
 * the static folderStack, shared with the service's factory, and its top is the folder being
 * shown. onUpdate does the counting on BackgroundExecutor and then posts the view update through
 * DelayedExecutor. Each action that changes the stack or the open folder's title ends with a
 * broadcastBookmarkUpdate call, while URL opens and ignored actions return early without it.
 */
package com.prisario.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.browser.BrowserIntents;
import app.browser.PendingIntentUtil;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.store.BookmarkDatabase;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.base.BaseWidget;

import util.AppConfig;
import app.util.DelayedExecutor;

import widget.WidgetDataManager;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

public class WidgetBookmark extends BaseWidget {

	/**
	 * Holds BookmarkItem entries in the order they were opened, the top being the open folder;
	 * empty means the root, queried as parent id -1.
	 */
	public static Stack folderStack = new Stack();

	@Override
	protected boolean shouldUpdate(Bundle bundle) {
		// Updates run for requests carrying widget ids or for broadcasts flagged with the
		// bookmark-changed extra.
		return bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)
				|| bundle.getBoolean("widget_key_bookmark_changed", false);
	}

	public void loadAndUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
		if (widgetIds == null || widgetIds.length == 0) return;
		try {
			int count, parentId;
			// The header count is chosen by the same folderMode flag and stack top that the
			// factory uses for its lists.
			if (BookmarkRemoteViewsService.folderMode) {
				BookmarkItem top = folderStack.isEmpty() ? null : (BookmarkItem) folderStack.peek();
				parentId = top == null ? -1 : top.getId();
				count = WidgetDataManager.getInstance().getFolderCount(parentId);
			} else {
				count = WidgetDataManager.getInstance().getBookmarkCount();
			}
			final int finalCount = count;
			// Counting runs on the calling thread and only the view update is posted; an exception
			// while counting is logged and nothing is posted.
			DelayedExecutor.getInstance().post(() -> {
				updateWidget(context, finalCount, widgetIds, widgetManager);
			});
		} catch (Exception e) {
			AppConfig.logError(TAG, e);
		}
	}

	private static void updateWidget(Context context, int count, int[] widgetIds, AppWidgetManager widgetManager) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widgetBookmark);
		remoteViews.setTextViewText(ViewIds.bookmarkCount, count + " " + context.getString(StringRes.bookmarks));

		Intent serviceIntent = new Intent(context, BookmarkRemoteViewsService.class);
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The service reads this int array back under the same key to target icon preloading.
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds);
		remoteViews.setRemoteAdapter(ViewIds.bookmarkList, serviceIntent);
		remoteViews.setTextViewText(ViewIds.bookmarkEmpty, context.getString(StringRes.noBookmarks));
		// The empty view shows while the adapter reports zero rows.
		remoteViews.setEmptyView(ViewIds.bookmarkList, ViewIds.bookmarkEmpty);

		Intent broadcastIntent = new Intent(context, WidgetBookmark.class);
		// Each row's fill-in intent is merged into this template, so clicks reach onReceive with
		// the row's action and item; merging fill-in extras needs a mutable PendingIntent.
		PendingIntent openBookmarkPendingIntent = PendingIntent.getBroadcast(context, PendingIntentUtil.nextRequestCode(), broadcastIntent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		remoteViews.setPendingIntentTemplate(ViewIds.bookmarkList, openBookmarkPendingIntent);
		widgetManager.updateAppWidget(widgetIds, remoteViews);
		// Notifying the data change makes the factory's onDataSetChanged run again, reloading from
		// the current stack.
		widgetManager.notifyAppWidgetViewDataChanged(widgetIds, ViewIds.bookmarkList);
	}

	@Override
	public void onUpdate(Context context, final AppWidgetManager widgetManager, final int[] widgetIds) {
		// Loading queries WidgetDataManager, so it is moved off the broadcast thread.
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				loadAndUpdate(context, widgetManager, widgetIds);
			}
		});
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetDataManager.getInstance().broadcastWidgetInit(false, false, true);
		WidgetDataManager.getInstance().broadcastBookmarkUpdate();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base handling runs before the custom actions below.
		super.onReceive(context, intent);

		BookmarkItem bookmarkItem = intent.getParcelableExtra("widget_key_data");
		if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK".equals(intent.getAction())) {
			if (bookmarkItem != null)
				context.startActivity(BrowserIntents.createOpenUrlIntent(context, bookmarkItem.getUrl()));
			return;
		} else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER".equals(intent.getAction())) {
			if (bookmarkItem == null) return;
			// Opening a folder pushes it, making it the top that the next load lists.
			folderStack.push(bookmarkItem);
		} else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK".equals(intent.getAction())) {
			// The back row carries the current top, so popping goes one level up; an empty stack
			// is left as it is.
			if (bookmarkItem == null || folderStack.isEmpty()) return;
			folderStack.pop();
		} else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE".equals(intent.getAction())) {
			// Only items with position 1 are handled; the stack is rebuilt from the folder's path,
			// and a refresh follows only when reorderBookmarkStack returns true.
			if (bookmarkItem == null || bookmarkItem.getPosition() != 1) return;
			ArrayList path = new ArrayList();
			BookmarkDatabase.getInstance().collectFolderPath(path, bookmarkItem);
			if (!BrowserIntents.reorderBookmarkStack(folderStack, path)) return;
		} else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE".equals(intent.getAction())) {
			// A deleted folder triggers a refresh only when popStackToBookmark returns true.
			if (bookmarkItem == null || !BrowserIntents.popStackToBookmark(folderStack, bookmarkItem)) return;
		} else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME".equals(intent.getAction())) {
			BookmarkItem top = folderStack.isEmpty() ? null : (BookmarkItem) folderStack.peek();
			boolean changed = false;
			// Only a rename of the open folder counts. Titles differ when exactly one is null or
			// both are non-null and unequal: null against "Work" is a change, "Work" against
			// "Work" is not.
			if (bookmarkItem != null && top != null && bookmarkItem.getId() == top.getId()) {
				if (bookmarkItem.getTitle() == null && top.getTitle() != null
						|| bookmarkItem.getTitle() != null && top.getTitle() == null) {
					changed = true;
				}
				if (!changed && bookmarkItem.getTitle() != null) {
					changed = !bookmarkItem.getTitle().equals(top.getTitle());
				}
			}
			if (!changed) return;
			// Updating the stacked item keeps the back row label, which reads the top's title,
			// current.
			top.setTitle(bookmarkItem.getTitle());
		} else {
			return;
		}
		WidgetDataManager.getInstance().broadcastBookmarkUpdate();
	}
}
