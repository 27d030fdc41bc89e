package app.listeners;

import wallpaper.WallpaperConfig;

/**
 * The browser's own style, which the Application loads into ThemeManager at start. Its built-in
 * skins, colours and wallpapers are the pictures in assets/wallpaper/ (read under assetBaseUrl);
 * the colours of the screens come from ThemeManager's fallbacks.
 */
public class ThemeStyleListener extends WallpaperConfig {

    public ThemeStyleListener() {
        imageNames = new String[]{"skin_blue.png", "skin_green.png", "skin_orange.png"};
        thumbnailNames = new String[]{"color_red.png", "color_purple.png", "color_teal.png"};
        categoryNames = new String[]{"wallpaper_sky.png", "wallpaper_sand.png"};
        // The default skin (a fresh install's, and the one deleting the skin in use falls back to).
        title = assetBaseUrl + imageNames[pageIndex];
    }
}
