package com.prisario.appwall.image;

import android.widget.ImageView;

import v4.Preloader;

/** Loads a gift's icon into a view of the gift screen. */
public final class GiftImageLoader {

    private GiftImageLoader() {
    }

    public static void loadImage(ImageView view, String url) {
        Preloader.loadImage(view, url, 0);
    }
}
