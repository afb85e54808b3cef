/*
 * Routes four broadcast actions to DataPlanHelper for the mobile network: a continue or disconnect
 * choice when the daily limit is reached, and another when the plan is over. Only the action
 * string is inspected, and an action that matches none of the four does nothing.
 */
package com.bratavio.platform.networkmonitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

/**
 * Broadcast receiver that handles continue / disconnect actions when the daily limit
 * is reached or the data plan is over
 *
 * @see BroadcastReceiver
 */

public class DataPlanActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        DataPlanHelper dataPlanHelper   = DataPlanHelper.getInstance();
        // The literal constant is the receiver of equals, so an intent with a null action matches
        // no branch instead of throwing.
        if("com.bratavio.platform.ACTION_DL_CONTINUE_USAGE".equals(action)) {
            LogHelper.log("NETWORK_MONITOR", 1, "Event received to continue usage for daily limit reached");
            dataPlanHelper.onContinueOnDailyLimit("NETWORK_MOBILE");
        } else if("com.bratavio.platform.ACTION_DL_DISCONNECT".equals(action)) {
            LogHelper.log("NETWORK_MONITOR", 1, "Event received to disconnect usage for daily limit reached");
            dataPlanHelper.onDisconnectOnDailyLimit("NETWORK_MOBILE");
        } else if("com.bratavio.platform.ACTION_PO_CONTINUE_USAGE".equals(action)) {
            LogHelper.log("NETWORK_MONITOR", 1, "Event received to continue usage for plan over");
            dataPlanHelper.onContinueOnPlanOver("NETWORK_MOBILE");
        } else if("com.bratavio.platform.ACTION_PO_DISCONNECT".equals(action)) {
            LogHelper.log("NETWORK_MONITOR", 1, "Event received to disconnect usage for plan over");
            dataPlanHelper.onDisconnectOnPlanOver("NETWORK_MOBILE");
        }
    }
}
