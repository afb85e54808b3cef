/*
 * Clears every uninstalled-app entry when the clear-all control is clicked, then records the
 * action in analytics.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.view.View;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;

class ClearUninstalledAppsClickListener implements View.OnClickListener {
	final UninstallAppListFragment owner;
	ClearUninstalledAppsClickListener(UninstallAppListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Empties the adapter's list and the stored records together so the screen and database
		// agree. notifyDataSetChanged redraws the list, and refreshOnUiThread is called before the
		// event is sent.
		owner.adapter.items.clear();
		OptUninstalledAppsDb.removeAllUninstalledApps();
		owner.adapter.notifyDataSetChanged();
		owner.refreshOnUiThread();

		AnalyticsTracker.getInstance().sendEvent(
				"Optimization",
				"Functionality",
				owner.getString(OptimizationStrings.analytics_opt_uninstalled_apps_clear_clicked),
				null);
	}
};
