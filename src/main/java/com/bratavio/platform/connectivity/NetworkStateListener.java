/*
 * Reports network type changes from ConnectivityManager callbacks as event 35 on channel 2. Each
 * instance carries the type tag of the transport it was registered for. Static fields shared by
 * all instances hold the last reported type, so a notification goes out only when the type to
 * report differs from the previous one.
 */
package com.bratavio.platform.connectivity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateListener extends ConnectivityManager.NetworkCallback {

	/**
	 * Shared by every instance, so the cellular and Wi-Fi listeners compare against one common
	 * last-reported type.
	 */
	private static String lastAvailableType = "";
	private static String lastLostType = "";

	private String networkType;

	public NetworkStateListener(String networkType) {
		this.networkType = networkType;
	}

	@Override
	public void onAvailable(Network network) {
		super.onAvailable(network);
		LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onAvailable:network type " + networkType + " available.");
		LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onAvailable:Prev Available Network Type: " + lastAvailableType);
		// For example, Wi-Fi becoming available after cellular was last reported sends
		// "NETWORK_WIFI"; a second Wi-Fi onAvailable sends nothing.
		if (!networkType.equals(lastAvailableType)) {
			LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onAvailable:notifying as type changed.");
			lastAvailableType = networkType;
			ApplicationManager.getInstance().notifyEvent(2, networkType, 35);
		}
	}

	@Override
	public void onLost(Network network) {
		super.onLost(network);
		LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onLost:network type " + networkType + " lost.");
		LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onLost:Prev Lost Network Type: " + lastLostType);
		// Only logged on the next loss; no decision reads it.
		lastLostType = networkType;
		// Losing one transport does not mean the device is offline, so the current overall type is
		// queried. An unknown result is mapped to "NETWORK_NOT_CONNECTED", which
		// ConnectivityMonitor treats as disconnected.
		String currType = NetworkUtils.getSimplifiedNetworkType(ApplicationManager.getAppContext());
		if (currType.equals("NETWORK_UNKNOWN")) {
			LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onLost:found NETWORK_UNKNOWN so resetting");
			currType = "NETWORK_NOT_CONNECTED";
		}
		// If the queried type differs from the last reported one, it is stored and sent; otherwise
		// the loss produces no event.
		if (!currType.equals(lastAvailableType)) {
			LogHelper.log("GENERAL", 1, "NetworkStateChangeListener::onLost:notifying as type changed");
			lastAvailableType = currType;
			ApplicationManager.getInstance().notifyEvent(2, currType, 35);
		}
	}
}
