/*
 * AsyncTask that, on its background thread, asks OptimizeFacade to calculate respawning apps using
 * the application context. It returns no result and defines no progress or post-execute step.
 */
package com.bratavio.platform.services;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.optimization.OptimizeFacade;

class RespawningAppsTask extends AsyncTask<Void, Void, Void> {
    final OptimizationService owner;

    RespawningAppsTask(OptimizationService optimizationService) {
        super();
        owner = optimizationService;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: RespawningAppsTask: doInBackground");
        OptimizeFacade.calculateRespawningApps(ApplicationManager.getAppContext());
        return null;
    }
}
