package app.ads.policy;

/**
 * How an ad dialog (exit ad, recommend prompt) is to look on the screen that shows it: both
 * settings are off unless copied from another slot.
 */
public class AdSlot {

    private boolean immersive;
    private boolean nightMode;

    public boolean isImmersive() {
        return immersive;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void copyFrom(AdSlot other) {
        immersive = other.immersive;
        nightMode = other.nightMode;
    }
}
