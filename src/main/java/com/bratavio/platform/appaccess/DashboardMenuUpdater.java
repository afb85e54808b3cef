/*
 * Runnable that fetches the current status card from DashboardTiles each time it runs and sends it
 * to ApplicationManager.notifyEvent with event codes 39 and 98.
 */
package com.bratavio.platform.appaccess;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.dashboard.DashboardActionEntry;

/**
 * 
 * Dashboard menu updater
 * 
 *
 */
class DashboardMenuUpdater implements Runnable {
	
	final AppAccessController owner;

	DashboardMenuUpdater(AppAccessController owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		DashboardActionEntry dashboardActionEntry = DashboardTiles
				.getStatusCard();
		LogHelper.log("APP ACCESS", 1, "Updating AA dashboard menu 2");
		ApplicationManager.getInstance().notifyEvent(39,
				dashboardActionEntry, 98);
	}
}
