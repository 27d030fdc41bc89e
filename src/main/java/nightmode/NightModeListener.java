package nightmode;

/**
 * The night-mode state a settings screen shows: whether the "new" badge of the night-mode
 * settings row is visible.
 */
public interface NightModeListener {
    boolean isVisible();
}
