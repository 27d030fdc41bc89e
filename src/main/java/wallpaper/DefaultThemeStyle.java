package wallpaper;

/**
 * The style used until the app loads its own: the defaults of WallpaperConfig.
 */
public class DefaultThemeStyle extends WallpaperConfig {
}
