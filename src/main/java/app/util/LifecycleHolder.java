/*
 * Keeps one shared holder, created when the class loads, whose application field is null until
 * init runs; a later init call replaces the stored Application.
 */
package app.util;

import android.app.Application;

/** Holds the Application, set once by App.onCreate. */
public class LifecycleHolder {

    private static final LifecycleHolder INSTANCE = new LifecycleHolder();

    private Application application;

    private LifecycleHolder() {
    }

    public static LifecycleHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
