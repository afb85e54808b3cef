/*
 * Reacts to the start custom data plan broadcast by logging it and resetting the mobile network's
 * data plan through the DataPlanHelper singleton; the intent itself is never read.
 */
package com.bratavio.platform.networkmonitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

/**
 * Broadcast receiver that starts custom data plan monitoring
 *
 * @see BroadcastReceiver
 */

public class DUStartCustomDataPlanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "onReceive Time to start custom data plan");
        DataPlanHelper dataPlanHelper  = DataPlanHelper.getInstance();
        // Matches what job id 328 triggers in GcmJobRunnable and JobStartRunnable.
        dataPlanHelper.resetDataPlan("NETWORK_MOBILE");
    }
}
