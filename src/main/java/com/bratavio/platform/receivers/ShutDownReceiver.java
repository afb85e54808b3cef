package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

/**
 * Marks that the device is shutting down, so the SIM watchers (SimStateReceiver,
 * SimChangeDetector) do not take the radio going away for a SIM change.
 */
public class ShutDownReceiver extends BroadcastReceiver {

    public static volatile boolean isShuttingDown = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            LogHelper.log("SIM MONITOR", 3, "ShutDownReceiver: device shutting down");
            isShuttingDown = true;
        }
    }
}
