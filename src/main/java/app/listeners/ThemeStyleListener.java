package app.listeners;

import wallpaper.WallpaperConfig;

/**
 * The browser's own style, which the Application loads into ThemeManager at start. It keeps the
 * WallpaperConfig defaults: no bundled wallpapers, colours from ThemeManager's fallbacks.
 */
public class ThemeStyleListener extends WallpaperConfig {
}
