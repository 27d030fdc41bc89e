/*
 * Keeps a receiver for package additions and removals registered while the reported total of
 * installed plus pending packages is above zero, and unregisters it when the total drops to zero.
 * Each rise from zero also asks the gift loader to check for an update. The receiver forwards
 * every package change to that loader's onInstallStateChanged.
 */
package app.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import debug.DebugLog;
import appwall.AppWallManager;
import util.ActivityNavigator;
import util.AppContextHolder;

public class AppInstalledListener implements AppContextHolder.PackageCountListener {

    /**
     * The single shared instance; the constructor is private.
     */
    public static final AppInstalledListener INSTANCE = new AppInstalledListener();
    private PackageChangeReceiver receiver;
    /**
     * Makes the first registration skip checkGiftInstallState; later registrations run it.
     */
    private boolean firstEvent = true;
    /**
     * The last total seen. It starts at 0, so the first positive report counts as a rise from
     * zero.
     */
    private int installedCount;
    /**
     * Application context kept from the first rise and reused for registering and unregistering.
     */
    private Context context;

    private AppInstalledListener() {
    }

    @Override
    public void onPackageCountChanged(AppContextHolder.PackageCountInfo packageCountInfo) {
        // Installed plus pending: 3 installed and 1 pending give 4.
        int installedCount = packageCountInfo.getInstalledCount() + packageCountInfo.getPendingCount();
        if (this.installedCount != installedCount) {
            if (this.installedCount == 0 && installedCount > 0) {
                if (DebugLog.isEnabled()) {
                    Log.e("AppInstalledListener", "checkUpdate");
                }
                GiftDataSource loader = AppWallManager.getInstance().getGiftLoader();
                loader.checkUpdate();
                if (receiver == null) {
                    receiver = new PackageChangeReceiver();
                }
                if (context == null) {
                    context = packageCountInfo.getContext().getApplicationContext();
                }
                IntentFilter filter = new IntentFilter();
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                ActivityNavigator.registerReceiver(context, receiver, filter, true);
                if (firstEvent) {
                    firstEvent = false;
                } else {
                    // Rechecks gift install state after re-registering, because no package changes
                    // were received while the receiver was off.
                    loader.checkGiftInstallState();
                }
                if (DebugLog.isEnabled()) {
                    Log.e("AppInstalledListener", "registerReceiver");
                }
            } else if (this.installedCount > 0 && installedCount == 0) {
                if (receiver != null && context != null) {
                    context.unregisterReceiver(receiver);
                    if (DebugLog.isEnabled()) {
                        Log.e("AppInstalledListener", "unregisterReceiver");
                    }
                }
            }
            // Stored on every change, including moves between two positive totals, which neither
            // register nor unregister.
            this.installedCount = installedCount;
        }
    }

    private static class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String packageName = intent.getDataString();
                if (packageName != null) {
                    // getDataString gives "package:" followed by the name; the prefix is stripped
                    // to leave the bare package name.
                    if (packageName.startsWith("package:")) {
                        packageName = packageName.substring("package:".length());
                    }
                    // Only ADDED and REMOVED are registered, so anything other than ADDED counts
                    // as a removal.
                    boolean install = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
                    AppWallManager.getInstance().getGiftLoader().onInstallStateChanged(packageName, install);
                }
            }
        }
    }
}
