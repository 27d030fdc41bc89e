package app.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import app.apps.ResolvedApp;
import util.AppContextHolder;

/** Finds the activities of an installed app that take shared text (ACTION_SEND, text/plain). */
public final class AppResolver {

    private AppResolver() {
    }

    /** The app with that package name, or null when it is not installed or takes no shared text. */
    public static ResolvedApp find(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        PackageManager pm = AppContextHolder.getInstance().getContext().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos.isEmpty()) {
            return null;
        }
        String[] names = new String[infos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = infos.get(i).activityInfo.name;
        }
        return new ResolvedApp(packageName, names);
    }
}
