/*
 * Builds the dashboard entry for the data network feature, which opens the data usage settings
 * screen, and starts background work for data plan status and SIM state refresh. When a data plan
 * is set, the entry shows a calculating message and a DataPlanStatusTask thread is handed the same
 * intent. Otherwise the entry shows a not-set message and no thread starts.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceUtils;

public class DataNetworkMenuUtil {

	public static boolean isDataPlanEnabled() {
		return TrackerPreferences.getInstance().isTrackerEnabled();
	}

	public static Object getDataNetworkMenuItem() {
		Intent duSettingsActivityIntent = new Intent(ApplicationManager.getAppContext(), ScrDUSettings.class);
		// NEW_TASK lets the intent be started from a non-activity context such as the application
		// context used here, and SINGLE_TOP reuses the screen if it is already on top.
		duSettingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		duSettingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String statusMessage = "";

        if (DataPlanHelper.getInstance().hasDataPlanSet()) {
            statusMessage = ResourceUtils.getString(NetworkMonitorStrings.msg_calculating);

			// The task receives the same intent object that goes into the entry, so anything the
			// task sets on it is also seen through the entry.
			DataPlanStatusTask dataPlanStatusTask = new DataPlanStatusTask(duSettingsActivityIntent);
			Thread dataPlanStatusThread = new Thread(dataPlanStatusTask);
			dataPlanStatusThread.start();
		} else {
			statusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_data_plan_not_set);
		}

		// The entry is built and returned without waiting for the status thread, so at this point
		// it carries the calculating text.
		DashboardEntry menuItem = DashboardEntry.createAction(4,
				ResourceUtils.getString(NetworkMonitorStrings.lbl_sub_menu_data_network),
				3,
				statusMessage,
				null,
				duSettingsActivityIntent, false,
				null);

		return menuItem;
	}

	public static final void refreshDataUsage() {
		// Each call starts a new thread and returns at once, and repeated calls are not merged.
		Thread simStateChangeThread = new Thread(new SimStateChangeTask());
		simStateChangeThread.start();
	}
}
