package com.bratavio.platform.services;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;

class OptimizationTask extends AsyncTask<Void, Void, Void> {
    final OptimizationService owner;

    OptimizationTask(OptimizationService owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return doInBackgroundTask(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecuteTask(result);
    }

    protected Void doInBackgroundTask(Void... args) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Device is awesome do in background");
        try {
            OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), false);
            OptimizationSettings.setRecentOptimizationTime(ApplicationManager.getAppContext());
        } catch (InterruptedException ignored) {
        }
        return null;
    }

    protected void onPostExecuteTask(Void result) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Device is awesome task onPostExecute. Adding card");
        OptimizationUiHelper.getInstance().addDeviceAwesomeCard(ApplicationManager.getAppContext());
    }
}
