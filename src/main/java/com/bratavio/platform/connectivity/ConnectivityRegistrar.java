/*
 * Registers for connectivity changes in exactly one of two ways depending on the OS level. Below
 * API 24 it uses a broadcast receiver for CONNECTIVITY_ACTION. From API 24 up it uses two
 * NetworkCallbacks, one for cellular and one for Wi-Fi, each also requiring internet capability.
 * The receiver and callbacks are kept in static fields, so they stay referenced after
 * registration.
 */
package com.bratavio.platform.connectivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.receivers.ConnectivityChangeReceiver;

public class ConnectivityRegistrar {

	private static ConnectivityChangeReceiver networkReceiver = null;

	private static ConnectivityManager.NetworkCallback mobileCallback;
	private static ConnectivityManager.NetworkCallback wifiCallback;

	// Broadcast receiver below API 24, network callbacks otherwise.
	public static void register(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			registerReceiver(context);
		} else {
			registerNetworkCallbacks(context);
		}
	}

	public static void registerReceiver(Context ctxt) {
		// Repeat calls reuse the existing receiver instead of registering a second one.
		if (networkReceiver == null) {
			IntentFilter netFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);

			networkReceiver = new ConnectivityChangeReceiver();

			ctxt.registerReceiver(networkReceiver, netFilter);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void registerNetworkCallbacks(Context context) {
		// getSystemService can return null here; in that case a warning is logged and no callback
		// is registered.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			LogHelper.log("GENERAL", 5, "Connectivity manager not supported by device.");
			return;
		}

		// A request needs both the internet capability and the named transport, so a cellular
		// network without internet capability does not trigger this callback.
		NetworkRequest.Builder mobileNetRequestBuilder = new NetworkRequest.Builder();
		mobileNetRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		mobileNetRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		// The tag given to each listener is the type string it sends as the event payload when its
		// network becomes available.
		mobileCallback = new NetworkStateListener("NETWORK_MOBILE");
		cm.registerNetworkCallback(mobileNetRequestBuilder.build(), mobileCallback);

		NetworkRequest.Builder wifiNetRequestBuilder = new NetworkRequest.Builder();
		wifiNetRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		wifiNetRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		wifiCallback = new NetworkStateListener("NETWORK_WIFI");
		cm.registerNetworkCallback(wifiNetRequestBuilder.build(), wifiCallback);
	}
}
