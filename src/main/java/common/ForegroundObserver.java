package common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens that want to hear when the app comes to the foreground or leaves it register here.
 */
public class ForegroundObserver {

    public interface Listener {
        default void onForegroundChanged(boolean foreground) {
        }
    }

    private static final ForegroundObserver INSTANCE = new ForegroundObserver();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ForegroundObserver getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
