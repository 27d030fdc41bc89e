package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    /**
     * Sets up the library for the application: the application context for AppHolder and the
     * activity stack. The second argument is a value of the calling app that this library does
     * not use.
     */
    public static void init(Application application, int appKey) {
        AppHolder.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
    }

    /**
     * Starts the activity class; a context that is not an activity starts it in a new task.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the activity.
     */
    public static void end(Activity activity) {
        activity.finish();
    }
}
