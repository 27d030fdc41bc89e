/*
 * Adds a step to the upgrade chain: after the download restore logic, crossing version 506 sends a
 * widget initialization broadcast.
 */
package app.download2;

import widget.WidgetDataManager;

public class DownloadUpgradeHandler extends DownloadRecovery
{

    @Override
    public void onVersionChanged(int oldVersion, int newVersion)
    {
        super.onVersionChanged(oldVersion, newVersion);
        if (oldVersion < 506 && newVersion >= 506)
        {
            WidgetDataManager.getInstance().broadcastWidgetInit(true, true, true);
        }
    }
}
