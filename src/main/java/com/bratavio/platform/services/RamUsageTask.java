/*
 * A background AsyncTask that records per-app RAM usage. doInBackground takes a map of running
 * apps to memory from OptimizationHelper. It skips entries with zero usage and hidden apps, then
 * writes each remaining app's usage and current running flag through DbRamUsage.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.db.DbRamUsage;

import java.util.HashMap;
import java.util.Map;

class RamUsageTask extends AsyncTask<Void, String, Void> {

	final OptimizationService service;

	RamUsageTask(OptimizationService nowService) {
		this.service = nowService;
	}

	@Override
	protected Void doInBackground(Void... not) {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationService: RamUsageTask: doInBackground.");
		final Context mContext = ApplicationManager.getAppContext();

		// Collect running apps with ram usage
		HashMap<String, Long> ramUsage = OptimizationHelper
				.getRunningAppsWithMemory(mContext, true);

		// Any exception stops the whole loop, so apps not yet reached are not updated in this run.
		// A failure in getRunningAppsWithMemory above is not caught here.
		try {
			for (Map.Entry<String, Long> nameUsage : ramUsage.entrySet()) {
				String appName = nameUsage.getKey();
				long ram = nameUsage.getValue().longValue();

				// Skip apps without ram usage and hidden apps
				if (0L != ram && !OptimizationHelper.isAppHidden(mContext, appName)) {
					boolean isRunning = OptimizationHelper.isAppRunning(mContext, appName);
					LogHelper.log("OPTIMIZATION", 3,
							"OptimizationService: RamUsageTask: Updating ram usage for "
									+ appName);
					DbRamUsage.updateRamUsage(appName, ram, isRunning);
				}
			}

		}
		catch (Exception exc) {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationService: RamUsageTask: Exception: " + exc);
		}

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationService: RamUsageTask: Finished");
		// Returns null because the result type is Void.
		return null;
	}
}
