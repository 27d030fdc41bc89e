package iconload;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.resids.ViewIds;
import widget.WidgetDataManager;

/**
 * Receives a bookmark's icon for the bookmark widgets: keeps it in the widget cache under the
 * bookmark URL and makes the widgets' lists show it.
 */
public class IconTarget extends CustomTarget<Bitmap> {

    private final Context context;
    private final String url;
    private final int[] appWidgetIds;

    public IconTarget(Context context, String url, int[] appWidgetIds) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        WidgetDataManager.getInstance().getCache().put(url, resource);
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, ViewIds.bookmarkList);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
