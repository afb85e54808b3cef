/*
 * Connectivity callback for one labelled network type, which drives the controller's service start
 * and stop. The two static fields are shared by every instance, so the last seen type is
 * process-wide. Example: Wi-Fi available starts the service and records it. Wi-Fi lost with no
 * known network stops the service and records NETWORK_NOT_CONNECTED. A later Wi-Fi available then
 * differs and starts it again.
 */
package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;

/**
 * ConnectivityManager.NetworkCallback exists only from API level 21.
 */
@TargetApi(21)
public class NetworkStateChangeListener extends ConnectivityManager.NetworkCallback
{
	private String networkType;
	
	/**
	 * Starts empty, so the first onAvailable for any non-empty type notifies the controller.
	 */
	private static String prevAvailableNetworkType = "";

	private static String prevLostNetworkType = "";

	public NetworkStateChangeListener(String networkType)
	{
		this.networkType = networkType;
	}
	
	@Override
	public void onAvailable(Network network)
	{
		super.onAvailable(network);

		LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onAvailable:network type " + networkType + " available.");

		LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onAvailable:Prev Available Network Type: "+prevAvailableNetworkType);

		// Repeated availability of the same type is ignored, so onServiceStart runs once per
		// change of type.
		if(!networkType.equals(prevAvailableNetworkType))
		{
			LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onAvailable:notifying as type changed.");
			prevAvailableNetworkType = networkType;
			NetworkMonitorController.getInstance().onServiceStart();
		}

	}


	@Override
	public void onLost(Network network)
	{
		super.onLost(network);

		LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onLost:network type " + networkType + " lost.");

		LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onLost:Prev Lost Network Type: "+prevLostNetworkType);

		prevLostNetworkType = networkType;

		// The controller must already hold a context, because the type is read from the device's
		// current state rather than from the lost network.
		String nwType = NetworkUtils.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());

		// An unknown current type counts as disconnected, so the service is stopped before the
		// type is recorded.
		if(nwType.equals("NETWORK_UNKNOWN"))
		{
			LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onLost:found NETWORK_UNKNOWN so resetting");
			nwType = "NETWORK_NOT_CONNECTED";

			NetworkMonitorController.getInstance().onServiceStop();
		}

		// Recording the current type lets the next onAvailable compare against what is actually
		// connected now.
		if(!nwType.equals(prevAvailableNetworkType))
		{
			LogHelper.log("NETWORK_MONITOR_SDK",1,"NetworkStateChangeListener::onLost:notifying as type changed");
			prevAvailableNetworkType = nwType;
		}
	}

}
