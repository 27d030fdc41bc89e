/*
 * Settings for the gift wall, with defaults of enabled, style 1, count 0 and all other flags off.
 * AppWallManager.init copies a caller's instance into its own with copyFrom.
 */
package appwall;

public class WallOptions {
    private int count;
    private boolean enabled = true;
    private boolean showTip;
    private boolean fullScreen;
    private boolean autoOpen = false;
    private boolean onlyWifi = false;
    private int style = 1;

    public int getCount() {
        return count;
    }

    public int getStyle() {
        return style;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void copyFrom(WallOptions other) {
        // Copies all seven fields; other must not be null.
        this.enabled = other.enabled;
        this.fullScreen = other.fullScreen;
        this.onlyWifi = other.onlyWifi;
        this.style = other.style;
        this.count = other.count;
        this.autoOpen = other.autoOpen;
        this.showTip = other.showTip;
    }

    public WallOptions setFullScreen(boolean fullScreen) {
        // Returns this so that setters can be chained.
        this.fullScreen = fullScreen;
        return this;
    }
}
