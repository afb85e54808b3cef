/*
 * Reacts to the promo data plan card broadcast by logging it and recording an activation attempt
 * on the TrackerHelper singleton; the intent itself is never read.
 */
package com.bratavio.platform.networkmonitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

/**
 * Broadcast receiver that handles promo data plan card events
 *
 * @see BroadcastReceiver
 */

public class DUPromoCardEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "onReceive Time to launch promo set data plan card");
        TrackerHelper trackerHelper   = TrackerHelper.getInstance();
        // Matches what job id 326 triggers in GcmJobRunnable and JobStartRunnable.
        trackerHelper.recordActivationAttempt();
    }
}
