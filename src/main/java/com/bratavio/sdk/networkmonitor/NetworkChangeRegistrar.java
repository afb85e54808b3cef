package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

/**
 * Starts and stops network-change monitoring. Below API level 24 it uses a connectivity broadcast
 * receiver, and from 24 on it uses two ConnectivityManager callbacks, one for mobile and one for
 * Wi-Fi. The registered receiver and callbacks are kept in static fields so that the unregister
 * calls can remove those same objects.
 */
public class NetworkChangeRegistrar {
	private static NetworkChangeReceiver legacyReceiver = null;
	private static ConnectivityManager.NetworkCallback mobileCallback = null;
	private static ConnectivityManager.NetworkCallback wifiCallback = null;

	public static void registerNetworkMonitor(Context context) {
		if (Build.VERSION.SDK_INT < 24) {
			registerLegacyReceiver(context);
		} else {
			registerNetworkCallbacks(context);
		}
	}

	public static void unregisterNetworkMonitor(Context context) {
		if (Build.VERSION.SDK_INT < 24) {
			unregisterLegacyReceiver(context);
		} else {
			unregisterNetworkCallbacks(context);
		}
	}

	public static void registerLegacyReceiver(Context context) {
		// The null check makes repeat calls register only one receiver. Unregistering resets the
		// field to null, which allows a new registration.
		if (legacyReceiver == null) {
			IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			legacyReceiver = new NetworkChangeReceiver();
			context.registerReceiver(legacyReceiver, connectivityFilter);
		}
	}

	public static void unregisterLegacyReceiver(Context context) {
		// Exceptions are swallowed, so unregistering a receiver that the system no longer holds
		// does nothing.
		try {
			if (legacyReceiver != null) {
				context.unregisterReceiver(legacyReceiver);
				legacyReceiver = null;
			}
		} catch (Exception e) {
		}
	}

	@TargetApi(21)
	public static void registerNetworkCallbacks(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
		if (cm == null) {
			LogHelper.log("NETWORK_MONITOR_SDK", 5, "Connectivity manager not supported by device.");
			return;
		}
		// Capability 12 is NET_CAPABILITY_INTERNET. Transport 0 is cellular and transport 1 is
		// Wi-Fi, so each callback hears only networks of its own type that offer internet.
		NetworkRequest.Builder mobileBuilder = new NetworkRequest.Builder();
		mobileBuilder.addCapability(12);
		mobileBuilder.addTransportType(0);
		// Each call makes new callbacks and overwrites the stored ones, so unregistering can only
		// remove the most recently registered pair.
		mobileCallback = new NetworkStateChangeListener("NETWORK_MOBILE");
		cm.registerNetworkCallback(mobileBuilder.build(), mobileCallback);
		NetworkRequest.Builder wifiBuilder = new NetworkRequest.Builder();
		wifiBuilder.addCapability(12);
		wifiBuilder.addTransportType(1);
		wifiCallback = new NetworkStateChangeListener("NETWORK_WIFI");
		cm.registerNetworkCallback(wifiBuilder.build(), wifiCallback);
	}

	@TargetApi(21)
	public static void unregisterNetworkCallbacks(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
		if (cm == null) {
			LogHelper.log("NETWORK_MONITOR_SDK", 5, "Connectivity manager not supported by device.");
			return;
		}
		// Only callbacks stored in the fields are removed, and a callback is skipped if its field
		// is still null because registration never ran.
		if (mobileCallback != null) {
			cm.unregisterNetworkCallback(mobileCallback);
		}
		if (wifiCallback != null) {
			cm.unregisterNetworkCallback(wifiCallback);
		}
	}
}
