package wallpaper;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Base for wallpaper settings. The fields are public and mutable, and subclasses may override the
 * three getters.
 */
public abstract class WallpaperConfig {

    public boolean mode = false;
    public boolean portrait = false;
    public int pageIndex = 0;
    public String title = "";
    public int[] selectedIndexes = new int[]{};
    public String assetBaseUrl = "file:///android_asset/wallpaper/";

    public String[] imageNames = new String[]{};
    public String[] thumbnailNames = new String[]{};
    public String[] categoryNames = new String[]{};
    public int width = 720;
    public int height = 1280;
    public int[] sizes = new int[]{};
    public boolean enabled = true;

    /**
     * Always returns 1, whatever the boolean mode field holds.
     */
    public int getMode() {
        return 1;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the skin is light, so that the status bar over it takes dark icons. */
    public boolean isAutoNight() {
        return isLoading();
    }

    /** Columns of the theme screen's skin grids: 3 in portrait, 5 in landscape. */
    public int getSpanCount() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
    }
}
