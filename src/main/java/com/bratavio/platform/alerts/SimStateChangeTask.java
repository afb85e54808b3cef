package com.bratavio.platform.alerts;

import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

/**
 * After a SIM state change: brings the mobile data plan up to date and refreshes its dashboard
 * status card.
 */
class SimStateChangeTask implements Runnable {

    @Override
    public void run() {
        DataPlanHelper helper = DataPlanHelper.getInstance();
        if (helper.hasDataPlanSet()) {
            helper.checkAndUpdateMobilePlan();
            helper.refreshStatusCard("NETWORK_MOBILE");
        }
    }
}
