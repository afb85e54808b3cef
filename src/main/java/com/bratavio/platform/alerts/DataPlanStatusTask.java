package com.bratavio.platform.alerts;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Works out the real status of the mobile data plan for the data usage menu entry and posts the
 * updated entry (event 39), replacing the "calculating" one.
 */
class DataPlanStatusTask implements Runnable {

    private final Intent launchIntent;

    DataPlanStatusTask(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    @Override
    public void run() {
        String planStatus = DataPlanHelper.getInstance().getPlanStatus("NETWORK_MOBILE");
        String message = NetworkMonitorHelper.getStatusMessage(planStatus);
        if (message == null) {
            message = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_data_plan_not_set);
        }
        ApplicationManager.getInstance().notifyEvent(39,
                DashboardEntry.createAction(4, ResourceUtils.getString(NetworkMonitorStrings.lbl_sub_menu_data_network),
                        stateOf(planStatus), message, null, launchIntent, false, null), 98);
    }

    /** 0 (low) for an exhausted, over-consumed or aborted plan, 1 for "ok", 2 otherwise. */
    private static int stateOf(String planStatus) {
        if (DataUsageConstants.exhaustedLabel.equals(planStatus) || DataUsageConstants.overConsumedLabel.equals(planStatus)
                || DataUsageConstants.abortedLabel.equals(planStatus)) {
            return 0;
        }
        if (DataUsageConstants.okLabel.equals(planStatus)) {
            return 1;
        }
        return planStatus == null ? 3 : 2;
    }
}
