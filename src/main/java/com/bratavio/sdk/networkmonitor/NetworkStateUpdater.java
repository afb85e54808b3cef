package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.network.NetworkUtils;

/**
 * After the monitor is initialized, turns a connectivity change into an alarm event plus a service
 * start or stop, but only when the simplified network type actually changed.
 */
class NetworkStateUpdater implements Runnable {
	final Context context;
	final NetworkChangeReceiver receiver;

	NetworkStateUpdater(NetworkChangeReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	public void run() {
		if (NetworkMonitorController.getInstance().isInitialized()) {
			String networkType = NetworkUtils.getSimplifiedNetworkType(this.context);
			// Folding unknown into not-connected means a switch between those two states does not
			// count as a change.
			if ("NETWORK_UNKNOWN".equalsIgnoreCase(networkType)) {
				networkType = "NETWORK_NOT_CONNECTED";
			}
			if (!networkType.equalsIgnoreCase(NetworkChangeReceiver.lastNetworkState)) {
				NetworkChangeReceiver.lastNetworkState = networkType;
				// The alarm event is handled before the stop or start, and the new state is
				// recorded first so that a repeat broadcast with the same type is ignored.
				NetworkMonitorController.getInstance().handleAlarmEvent();
				if (networkType == null || "NETWORK_NOT_CONNECTED".equalsIgnoreCase(networkType)) {
					NetworkMonitorController.getInstance().onServiceStop();
				} else {
					NetworkMonitorController.getInstance().onServiceStart();
				}
			}
		}
	}
}
