/*
 * Both logging hooks have empty bodies, so calls to them record nothing.
 */
package app.wall;

import android.content.Context;

public abstract class WallTracker {

    public static void logCount(Context context, int position, int count) {

    }

    public static void logEvent(Context context, String eventName, String label) {

    }
}
