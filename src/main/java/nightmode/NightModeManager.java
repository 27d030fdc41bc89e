package nightmode;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.browser.activity.NightModeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import app.browser.AppPreferences;
import app.settings.ThemeManager;
import event.BrowserEvent;

/**
 * Turns the browser's night mode on and off from the settings screen and opens the night-mode
 * settings. The settings row carries a badge until those settings have been opened once; screens
 * hear of changes through addListener, one callback per screen.
 */
public final class NightModeManager implements NightModeListener {

    private static final String KEY_SETTINGS_SEEN = "night_mode_settings_seen";
    private static final NightModeManager INSTANCE = new NightModeManager();

    /** Receives the current state when added and after each change. */
    public interface Callback {
        void onChanged(NightModeListener state);
    }

    private final Map<Activity, Callback> callbacks = new WeakHashMap<>();

    private NightModeManager() {
    }

    public static NightModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ThemeManager.getInstance().isNightMode();
    }

    /** Also posts a BrowserEvent, on which the settings screen offers the brightness popup. */
    public void setEnabled(boolean enabled) {
        ThemeManager.getInstance().setNightMode(enabled);
        notifyCallbacks();
        EventBus.getDefault().post(new BrowserEvent());
    }

    /** The badge shows until the night-mode settings have been opened. */
    @Override
    public boolean isVisible() {
        return !AppPreferences.getInstance().getBoolean(KEY_SETTINGS_SEEN, false);
    }

    /** Replaces the screen's earlier callback and calls the new one at once. */
    public void addListener(Activity owner, Callback callback) {
        removeDestroyed();
        callbacks.put(owner, callback);
        callback.onChanged(this);
    }

    public void openSettings(AppCompatActivity activity) {
        AppPreferences.getInstance().putBoolean(KEY_SETTINGS_SEEN, true);
        notifyCallbacks();
        NightModeActivity.launch(activity);
    }

    private void removeDestroyed() {
        for (Iterator<Activity> it = callbacks.keySet().iterator(); it.hasNext(); ) {
            Activity owner = it.next();
            if (owner != null && owner.isDestroyed()) {
                it.remove();
            }
        }
    }

    private void notifyCallbacks() {
        removeDestroyed();
        for (Callback callback : new ArrayList<>(callbacks.values())) {
            callback.onChanged(this);
        }
    }
}
