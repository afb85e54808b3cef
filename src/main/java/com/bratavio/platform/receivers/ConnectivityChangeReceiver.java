package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;

public class ConnectivityChangeReceiver extends BroadcastReceiver
{
    /**
     * Starts empty, so the first connectivity broadcast in a process always notifies.
     */
    private static String lastNetworkType = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogHelper.log("GENERAL", 1, "ConnectivityBroadcastReceiver : on receive : "+action);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            String newType = NetworkUtils.getSimplifiedNetworkType(context);
            // Unknown is folded into not-connected, so a switch between those two does not fire an
            // event.
            if (newType.equals("NETWORK_UNKNOWN")) {
                LogHelper.log("GENERAL", 1,
                        "ConnectivityBroadcastReceiver : onReceive: found NETWORK_UNKNOWN so resetting");
                newType = "NETWORK_NOT_CONNECTED";
            }

            LogHelper.log("GENERAL", 1,
                    "ConnectivityBroadcastReceiver : onReceive: newType=" + newType + ", prevType=" + lastNetworkType);

            // Only a real change of type notifies. Repeated broadcasts for the same network are
            // ignored.
            if (newType.equals(lastNetworkType) == false) {
                LogHelper.log("GENERAL", 1,
                        "ConnectivityBroadcastReceiver : onReceive: notifying as type changed");
                lastNetworkType = newType;
                ApplicationManager.getInstance().notifyEvent(2, newType, 35);
            }
        }
    }
}
