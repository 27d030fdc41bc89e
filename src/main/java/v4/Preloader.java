package v4;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import util.AppContextHolder;

/**
 * Loads gift images into Glide's cache ahead of time and remembers which URLs are in it.
 */
public final class Preloader {

    private static final Set<String> loadedUrls = Collections.synchronizedSet(new HashSet<String>());

    private Preloader() {
    }

    /** Starts caching the image at url. A null url, or one already cached, does nothing. */
    public static void preload(final String url) {
        Context context = AppContextHolder.getInstance().getApplication();
        if (url == null || context == null || loadedUrls.contains(url)) {
            return;
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadedUrls.add(url);
                return false;
            }
        }).preload();
    }

    /** True once a preload of url has finished. */
    public static boolean isLoaded(String url) {
        return url != null && loadedUrls.contains(url);
    }

    /** Shows the image at url in view, with defaultRes (0 for none) until it loads or when url is null. */
    public static void loadImage(ImageView view, String url, int defaultRes) {
        if (url == null) {
            view.setImageResource(defaultRes);
            return;
        }
        Glide.with(view).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }
}
