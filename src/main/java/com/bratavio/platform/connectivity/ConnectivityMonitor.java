/*
 * Turns network-change events into feature control. The constructor subscribes this handler on
 * channel 2 of the application manager. handle picks out event 35 and reads its payload as a
 * connectivity string, then passes a connected flag to handleNetworkState. That method switches
 * features 13 and 16 according to the flag and, when connected, starts queued antitheft and
 * license work.
 */
package com.bratavio.platform.connectivity;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.DataNetworkMenuUtil;
import com.bratavio.platform.alerts.NewsIntentUtil;
import com.bratavio.platform.renewal.LicenseHelper;

public class ConnectivityMonitor implements Handler2 {

	public ConnectivityMonitor() {
		LogHelper.log("GENERAL", 1, "ConnectivityMonitor() : attach listener");
		ApplicationManager.getInstance().addNotifier(2, this, 0);
	}

	@Override
	public int handle(int a_what, Object a_obj) {
		// Stays true only for event 35; every other event goes to default and the method returns 3
		// instead of 2.
		boolean isHandled = true;
		switch (a_what) {
			// network change event
			case 35: {
				LogHelper.log("GENERAL", 1, "ConnectivityMonitor() : eventNotify : network change");
				// When build info is not enabled nothing happens, but the event still counts as
				// handled and returns 2.
				if (ApplicationManager.getInstance().getBuildInfo().isEnabled()) {
					// Any non-null String other than "NETWORK_NOT_CONNECTED" counts as connected,
					// so "NETWORK_WIFI" gives true; a null or non-String payload gives false.
					boolean isNetworkConnected = (
						a_obj != null && a_obj instanceof String && !"NETWORK_NOT_CONNECTED".equals((String)a_obj)
					);
					handleNetworkState(isNetworkConnected);
				}
				break;
			}
			default: {
				isHandled = false;
				break;
			}
		}
		return (isHandled ? 2 : 3);
	}


	public void handleNetworkState(boolean isNetworkAvailable) {
		if (DataNetworkMenuUtil.isDataPlanEnabled()) {
			if (!isNetworkAvailable) {
				ApplicationManager.getInstance().stopFeature(13);
				LogHelper.log("GENERAL", 3, "No network available. stop Network Monitor service.");
			} else {
				ApplicationManager.getInstance().pauseFeature(13);
				LogHelper.log("GENERAL", 3, "Network is available. start Network Monitor service.");
			}
		}
		if (NewsIntentUtil.isNewsAvailable()) {
			if (!isNetworkAvailable) {
				ApplicationManager.getInstance().stopFeature(16);
				LogHelper.log("GENERAL", 3, "No network available. stop News service.");
			} else {
				ApplicationManager.getInstance().pauseFeature(16);
				LogHelper.log("GENERAL", 3, "Network is available. start News service.");
			}
		}
		// Runs on every connected event, whether or not either feature check above passed.
		if (isNetworkAvailable) {
			AntitheftUtil.startQueueService();
			LicenseHelper.checkPendingTasks();
		}
	}
}
