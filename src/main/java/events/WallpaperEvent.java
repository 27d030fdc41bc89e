package events;

/**
 * Tells MainActivity to show its wallpaper again.
 */
public class WallpaperEvent {
}
