/*
 * Chooses an icon source for a page and loads it with Glide. resolveIconUrl prefers an existing
 * local file, then a bundled asset image matched by the full URL or by its host, then the host's
 * /favicon.ico; the bookmark, history and widget loaders all pass through it. The view loaders
 * skip contexts that are destroyed BaseActivity instances, while preloadBookmarkIcon renders a
 * bitmap into an IconTarget instead of a view.
 */
package thumbnail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;

import app.resids.DimenIdsB;
import app.web.util.SearchUrlUtils;

import iconload.IconTarget;
import iconload.ImageTransforms;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.util.DensityUtils;

public abstract class SiteIcons {
    /**
     * Most keys are host names matched against the parsed host; the one key with a path can only
     * match through the exact full-URL lookup, since getHost never includes a path.
     */
    private static final Map<String, String> siteIcons = new HashMap<>();

    static {
        siteIcons.put("www.google.com", "file:///android_asset/home/google.png");
        siteIcons.put("https://www.google.com/gmail", "file:///android_asset/home/gmail.png");
        siteIcons.put("www.amazon.com", "file:///android_asset/home/amazon.png");
        siteIcons.put("www.youtube.com", "file:///android_asset/home/youtube.png");
        siteIcons.put("www.facebook.com", "file:///android_asset/home/facebook.png");
        siteIcons.put("www.instagram.com", "file:///android_asset/home/instagram.png");
        siteIcons.put("twitter.com", "file:///android_asset/home/twitter.png");
        siteIcons.put("www.wikipedia.org", "file:///android_asset/home/wikipedia.png");
        siteIcons.put("www.yahoo.com", "file:///android_asset/home/yahoo.png");
        siteIcons.put("www.booking.com", "file:///android_asset/home/booking.png");
        siteIcons.put("x.com", "file:///android_asset/home/x.png");
        siteIcons.put("edition.cnn.com", "file:///android_asset/home/cnn.png");
        siteIcons.put("www.bbc.com", "file:///android_asset/home/bbc.png");
        siteIcons.put("www.foxnews.com", "file:///android_asset/home/foxnews.png");
    }

    public static String resolveIconUrl(String iconPath, String url) {
        // A non-empty iconPath that names a missing file does not stop the search, yet it is still
        // what gets returned when no asset matches, because the favicon fallback is built only for
        // an empty path.
        if (iconPath != null && new File(iconPath).exists()) return iconPath;
        String mapped = siteIcons.get(url);
        if (mapped != null) return mapped;
        try {
            // Any failure while normalising or parsing is swallowed, leaving iconPath as given,
            // which may be null.
            URL parsed = new URL(SearchUrlUtils.toLoadableUrl(url, false));
            String known = siteIcons.get(parsed.getHost());
            if (known != null) return known;
            if (TextUtils.isEmpty(iconPath)) {
                String protocol = parsed.getProtocol();
                // Only the protocol and host are kept; the port, path and query are dropped, and
                // an empty protocol falls back to http.
                iconPath = TextUtils.isEmpty(protocol)
                        ? "http://" + parsed.getHost() + "/favicon.ico"
                        : protocol + "://" + parsed.getHost() + "/favicon.ico";
            }
        } catch (Exception ignored) {
        }
        return iconPath;
    }

    public static void loadBookmarkIcon(ImageView imageView, BookmarkItem requestItem) {
        // The bookmark's image URL is passed as the icon path.
        loadIcon(imageView, resolveIconUrl(requestItem.getImageUrl(), requestItem.getUrl()), DimenIdsB.dimenEntryLowerK1);
    }

    public static void loadHistoryIcon(ImageView imageView, UserHistoryItem historyItem) {
        loadIcon(imageView, resolveIconUrl(historyItem.getIconUrl(), historyItem.getUrl()), DimenIdsB.dimenEntryLowerK1);
    }

    public static void loadIcon(ImageView imageView, String iconUrl, int placeholder) {
        // Glide refuses to start a load for a destroyed activity, so this returns early; other
        // context types are passed on unchecked.
        if (imageView.getContext() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) imageView.getContext();
            if (baseActivity.isDestroyed()) return;
        }
        Glide.with(imageView.getContext()).load(iconUrl).placeholder(placeholder)
                .priority(Priority.HIGH).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * Makes the same request as loadIcon, but with no placeholder and with the listener told of
     * success or failure; the only transform applied is centerCrop.
     */
    public static void loadIconWithTransform(ImageView imageView, String iconUrl, RequestListener<Drawable> listener) {
        if (imageView.getContext() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) imageView.getContext();
            if (baseActivity.isDestroyed()) return;
        }
        Glide.with(imageView.getContext()).load(iconUrl).listener(listener)
                .priority(Priority.HIGH).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * Decodes at 72×72 pixels with corners rounded by 4 dp converted to pixels. The result goes to
     * an IconTarget keyed by the bookmark URL rather than straight into a view; it refreshes the
     * bookmark widgets appWidgetIds.
     */
    public static void preloadBookmarkIcon(Context context, BookmarkItem item, int[] appWidgetIds) {
        // Shares resolveIconUrl with loadBookmarkIcon, so the widget icon comes from the same
        // source as the list icon; there is no destroyed-activity check because this takes a plain
        // Context.
        Glide.with(context).asBitmap().load(resolveIconUrl(item.getImageUrl(), item.getUrl()))
                .transform(ImageTransforms.roundedCorners(DensityUtils.dp2px(context, 4.0f)))
                .override(72, 72).into(new IconTarget(context, item.getUrl(), appWidgetIds));
    }
}
