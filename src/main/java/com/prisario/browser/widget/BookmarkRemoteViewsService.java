/*
 * Supplies the rows of the bookmark widget's list. The service keeps the widget ids from the
 * binding intent, and its factory reloads items on each data-set change and builds one row per
 * position. The open folder is the top of WidgetBookmark.folderStack, and the static folderMode
 * flag chooses between loading that folder's subfolders plus bookmarks or the flat result of
 * getBookmarkFolders. Rows run as an optional back row, then folders, then bookmarks, and each row
 * carries a fill-in intent whose action WidgetBookmark.onReceive handles. onDataSetChanged must
 * run before getCount and getViewAt, which only read the fields it sets.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.browser.BookmarkSorter;
import app.resids.DrawableIds;
import app.resids.ViewIds;
import app.resids.LayoutIds;
import app.settings.ThemeManager;

import com.android.webviewlib.entity.BookmarkItem;

import app.util.ListUtils;

import thumbnail.SiteIcons;

import widget.WidgetDataManager;

import java.util.Comparator;
import java.util.List;

public class BookmarkRemoteViewsService extends RemoteViewsService {

	/**
	 * Shared with WidgetBookmark.loadAndUpdate, so the header count and the list follow the same
	 * mode; when true, folder navigation through folderStack applies and a back row can appear.
	 */
	public static boolean folderMode = false;
	private int[] appWidgetIds; // Widget ID 用于预加载图标

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// WidgetBookmark.updateWidget stores an int array under this key; when it is null, icon
		// preloading is skipped.
		appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) : null;
		return new BookmarkViewsFactory();
	}

	private class BookmarkViewsFactory implements RemoteViewsFactory {

		private List folderItems;
		private List bookmarkItems;
		/**
		 * True only in folder mode with a folder open, and then every other row shifts down by
		 * one.
		 */
		private boolean hasBackItem;
		private BookmarkItem backParent;

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			BookmarkItem top;
			if (WidgetBookmark.folderStack.isEmpty())
				top = null;
			else
				top = (BookmarkItem) WidgetBookmark.folderStack.peek();

			List bookmarksResult;
			if (folderMode) {
				// -1 stands for the root when no folder is on the stack.
				int parentId = top == null ? -1 : top.getId();
				// Index 0 is taken as the folders and index 1 as the bookmarks.
				List[] lists = WidgetDataManager.getInstance().loadLists(parentId);
				folderItems = lists[0];
				bookmarksResult = lists[1];
			} else {
				bookmarksResult = WidgetDataManager.getInstance().getBookmarkFolders();
			}
			this.bookmarkItems = bookmarksResult;

			// Sort with shared comparator
			Comparator comparator = BookmarkSorter.getInstance().getComparator();
			if (!ListUtils.isEmpty(folderItems)) {
				BookmarkSorter.sortSafely(folderItems, comparator);
			}
			if (!ListUtils.isEmpty(bookmarkItems)) {
				BookmarkSorter.sortSafely(bookmarkItems, comparator);
			}


			// 预加载书签图标到缓存
			if (!ListUtils.isEmpty(bookmarkItems) && appWidgetIds != null) {
				for (Object obj : bookmarkItems) {
					BookmarkItem item = (BookmarkItem) obj;
					// Only URLs missing from the shared bitmap cache are preloaded; getViewAt
					// reads the same cache and shows a default icon on a miss.
					if (!WidgetDataManager.getInstance().getCache().containsKey(item.getUrl())) {
						SiteIcons.preloadBookmarkIcon(
								getApplicationContext(), item, appWidgetIds);
					}
				}
			}

			// Uses the stack top captured above, so the back row matches the lists just loaded
			// even if the stack changes before rows are drawn.
			hasBackItem = folderMode && top != null;
			backParent = top;
		}

		@Override
		public int getCount() {
			// Example: a back row, 2 folders and 3 bookmarks give a count of 6.
			return (folderItems == null ? 0 : folderItems.size()) + (bookmarkItems == null ? 0 : bookmarkItems.size()) + (hasBackItem ? 1 : 0);
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews views = new RemoteViews(getPackageName(), LayoutIds.bookmarkItem);
			BookmarkItem parent = backParent;
			Intent fillInIntent;

			// Position 0 is the back row; its intent carries the open folder so the receiver can
			// pop it.
			if (position == 0 && hasBackItem && parent != null) {
				views.setImageViewResource(ViewIds.bookmarkIcon, DrawableIds.bookmarkFolder);
				views.setTextViewText(ViewIds.bookmarkTitle, "上一页: " + parent.getTitle());

				fillInIntent = new Intent();
				fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK");
				fillInIntent.putExtra("widget_key_data", parent);
				views.setOnClickFillInIntent(ViewIds.bookmarkItem, fillInIntent);
				return views;
			}
			// Example: with a back row, 2 folders and 3 bookmarks, position 4 gives idx 3, which
			// is past the folders, so it becomes bookmark index 1.
			int idx = hasBackItem ? position - 1 : position;
			List list;
			if (!ListUtils.isEmpty(folderItems) && !ListUtils.isEmpty(bookmarkItems)) {
				if (idx < folderItems.size()) {
					list = folderItems;
				} else {
					list = bookmarkItems;
					idx -= folderItems.size();
				}
			} else {
				// With one list empty, idx indexes the other directly; folders alone are shown
				// only in folder mode, and null is returned when neither applies.
				if (!ListUtils.isEmpty(bookmarkItems))
					list = bookmarkItems;
				else if (!ListUtils.isEmpty(folderItems) && folderMode)
					list = folderItems;
				else
					return null;
			}
			BookmarkItem item = (BookmarkItem) list.get(idx);
			fillInIntent = new Intent();

			// An item position of 0 is rendered as a link row; any other value is rendered as a
			// folder row.
			if (item.getPosition() == 0) {
				fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
				Bitmap bitmap = (Bitmap) WidgetDataManager.getInstance().getCache().get(item.getUrl());
				// A recycled bitmap cannot be drawn, so it is handled like a cache miss and the
				// default icon matching night mode is used.
				if (bitmap == null || bitmap.isRecycled()) {
					views.setImageViewResource(ViewIds.bookmarkIcon,
							ThemeManager.getInstance().isNightMode() ? DrawableIds.defaultSiteIconNight : DrawableIds.defaultSiteIcon);
				} else {
					views.setImageViewBitmap(ViewIds.bookmarkIcon, bitmap);
				}
			} else {
				views.setImageViewResource(ViewIds.bookmarkIcon, DrawableIds.bookmarkFolder);
				fillInIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER");
			}
			views.setTextViewText(ViewIds.bookmarkTitle, item.getTitle());
			fillInIntent.putExtra("widget_key_data", item);
			views.setOnClickFillInIntent(ViewIds.bookmarkItem, fillInIntent);
			return views;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Every row, the back row included, uses the same layout.
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ids are row positions, so they are not reported as stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public void onDestroy() {
		}
	}
}
