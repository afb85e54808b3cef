package com.bratavio.platform.rdm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;

/**
 * Receives connectivity changes and triggers the location check once a network is available.
 */

final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts empty, so the first broadcast always counts as a change. It is held per receiver
     * instance, so each new registration starts over.
     */
    String lastNetworkType = "";

    /**
     * Checks whether the network type changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogHelper.log("PUSH NOTIFICATION", 1, "NetworkBroadcastReceiver : on receive : " + action);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            String newNetworkType = NetworkUtils.getSimplifiedNetworkType(context);
            // An unknown network type is treated as not connected.
            if (newNetworkType.equals("NETWORK_UNKNOWN")) {
                LogHelper.log("PUSH NOTIFICATION", 1, "NetworkBroadcastReceiver : onReceive: found NETWORK_UNKNOWN so resetting");
                newNetworkType = "NETWORK_NOT_CONNECTED";
            }

            LogHelper.log("PUSH NOTIFICATION", 1, "NetworkBroadcastReceiver : onReceive: newType=" + newNetworkType + ", prevType=" + lastNetworkType);

            // Only a change of type acts. A repeated type does nothing, and a change to not
            // connected only updates lastNetworkType.
            if (!newNetworkType.equals(lastNetworkType)) {
                LogHelper.log("PUSH NOTIFICATION", 1, "NetworkBroadcastReceiver : onReceive: notifying as type changed");
                lastNetworkType = newNetworkType;
                if (!newNetworkType.equals("NETWORK_NOT_CONNECTED")) {
                    LogHelper.log("PUSH NOTIFICATION", 3, "NetworkBroadcastReceiver :Perform upload malware stat task");
                    LocationController.onNetworkChange();
                }
            }
        }
    }
}
