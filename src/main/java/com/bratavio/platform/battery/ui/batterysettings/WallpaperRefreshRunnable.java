/*
 * Reloads battery state and then updates the UI of a BatteryWallpaperFragment; an exception from
 * either step is logged at level 3 and not rethrown from run.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.lib.logging.LogHelper;

class WallpaperRefreshRunnable implements Runnable
{
    final BatteryWallpaperFragment fragment;

    WallpaperRefreshRunnable(final BatteryWallpaperFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            this.fragment.loadBatteryState();
            this.fragment.updateUi();
        }
        catch (Exception ex) {
            LogHelper.log("BATTERY", 3, "FrgSetWallpaper: eventNotify(): Exception " + ex);
        }
    }
}
