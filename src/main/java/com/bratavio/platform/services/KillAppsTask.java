package com.bratavio.platform.services;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;

/**
 * The background optimization of OptimizationService.runOptimizationInBackground: stops the
 * running apps (system apps too when the flag says so) off the main thread and records the time
 * of this optimization.
 */
class KillAppsTask extends AsyncTask<Void, Void, Void> {
    final OptimizationService owner;
    final boolean includeSystemApps;

    KillAppsTask(OptimizationService owner, boolean includeSystemApps) {
        this.owner = owner;
        this.includeSystemApps = includeSystemApps;
    }

    @Override
    protected Void doInBackground(Void... args) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: KillAppsTask: doInBackground");
        try {
            OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), includeSystemApps);
            OptimizationSettings.setRecentOptimizationTime(ApplicationManager.getAppContext());
        } catch (InterruptedException ignored) {
        }
        return null;
    }
}
