/*
 * Reacts to the daily limit update broadcast by logging it and telling the DataPlanHelper
 * singleton that the mobile network's plan stopped; the intent itself is never read.
 */
package com.bratavio.platform.networkmonitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

/**
 * Broadcast receiver that updates the daily limit value
 *
 * @see BroadcastReceiver
 */

public class DUUpdateDailyLimitValueReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, ": DUUpdateDailyLimitValueReceiver ");
        DataPlanHelper dataPlanHelper  = DataPlanHelper.getInstance();
        // Matches what job id 327 triggers in GcmJobRunnable and JobStartRunnable.
        dataPlanHelper.onPlanStopped("NETWORK_MOBILE");
    }
}
