/*
 * Wi-Fi queries and controls built on WifiManager and ConnectivityManager. They cover hotspot
 * state through a hidden method reached by reflection, connection checks that differ by API level,
 * enabling Wi-Fi, reading the SSID, and testing whether the current network is saved. Each method
 * fetches its service per call and shares no state. Wi-Fi Direct support is judged by scanning
 * share targets for specific package names.
 */
package com.bratavio.lib.apps.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.Method;
import java.util.List;

public class WifiHelper {
	
	private static final String TAG = "SYSTEM_UTIL";

	
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static final int getWifiApState(Context context) {
		// The result is clamped to 0-4, and 4 is also the fallback on any failure. Values above 10
		// first have 10 subtracted, and anything still above 4 becomes 4. For example, 13 gives 3,
		// 14 gives 4, and 15 gives 5, which is then clamped to 4.
		int wifiApState = 4;
    	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try
		{
			Method method = wifi.getClass().getMethod("getWifiApState");
			method.setAccessible(true);
	        wifiApState = ((Integer)method.invoke(wifi)).intValue();
	        if(wifiApState > 10)
	        	wifiApState = wifiApState - 10;
	        if(wifiApState > 4)
	        	wifiApState = 4;
		}
		catch (Exception e) 
		{
			LogHelper.log(TAG, 5, "WifiAPHelper.getWifiApState()", e);
			wifiApState = 4;
		}
		return wifiApState;
	}
    
	@SuppressWarnings("deprecation")
    public static final boolean isWifiConnected(Context context) 
	{
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connManager) {
			return false;
		}
		// Before API 23 the Wi-Fi NetworkInfo is queried directly, and a connecting network also
		// counts. From API 23 only the active network is checked, so Wi-Fi that is connected but
		// not the default network gives false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			if (null == network) {
				return false;
			}
			return network.isConnectedOrConnecting();
		} else {
			Network activeNetwork = connManager.getActiveNetwork();			
			if (null == activeNetwork) {
				return false;
			}
			
			NetworkInfo networkInfo = connManager.getNetworkInfo(activeNetwork);
			if (null == networkInfo) {				
				return false; 
			}
	
			return (ConnectivityManager.TYPE_WIFI == networkInfo.getType());			
		}
	}
    
    public static final boolean setWifiEnabled2(Context context, boolean state)
    {
    	boolean result = false;
    	
    	try 
    	{
    		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    	
	    	// The result is setWifiEnabled's own boolean. Any exception is logged and leaves the
	    	// result false.
	    	result = manager.setWifiEnabled(state);
	    	if (!result) 
	    	{
	    		LogHelper.log(TAG, 1, "Failed to change wifi state");
	    	} else
	    		LogHelper.log(TAG, 1, "Wifi state changed");
    	}
    	catch (Exception ex) {
    		LogHelper.log(TAG, 5, "Failed to change wifi state", ex);
    	}
		
		return result;
    }
    
    public static final boolean isWifiEnabled2(Context context)     
    {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
    }
    
    public static final int getWifiState2(Context context)     
    {
    	// Falls back to WIFI_STATE_UNKNOWN if the service call throws.
    	int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    	
    	try 
    	{
    		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    		wifiState = manager.getWifiState();
    	}
    	catch (Exception ex) {
    		LogHelper.log(TAG, 5, "Failed to get wifi state", ex);
    	}
		
    	return wifiState;
    }

	public static final boolean isWifiDirectSupported(Context context)
	{
		boolean isWFDPackageFound = false;
		String wifiDirectPackage = null;
		// Lists the activities that accept a plain-text ACTION_SEND. It returns true at the first
		// one whose package equals one fixed name or contains a fixed prefix, and finding such an
		// app is taken as the Wi-Fi Direct signal.
		Intent sampleIntent = new Intent(Intent.ACTION_SEND);
		sampleIntent.setType("text/plain");
		
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolvList = packageManager.queryIntentActivities(
				sampleIntent, 0);
		if (!resolvList.isEmpty()) 
		{
			for (ResolveInfo componentInfo : resolvList) {
				wifiDirectPackage = componentInfo.activityInfo.packageName;
				if (wifiDirectPackage.equals("com.sec.android.app.FileShareClient")
						|| wifiDirectPackage.contains("com.mobisystems")) 
				{
					isWFDPackageFound = true;
					break;

				}
			}
		}
		LogHelper.log(TAG, 1,"checkWiFiDirectSupport(): " + isWFDPackageFound);
		return isWFDPackageFound;
	}

    
    public static final String getWifiSsid(Context context)
    {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = manager.getConnectionInfo();
    	// The SSID is returned exactly as WifiInfo gives it, with no quote stripping or
    	// unknown-SSID handling.
    	return wifiInfo.getSSID();
    }
    
	@SuppressWarnings("unchecked")
	public static final boolean isCurrentNetworkConfigured(Context context) {
		
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();

		if (list != null) {
			for (WifiConfiguration i : list) {
				// Matches the saved configuration by network id and requires bit 0 of
				// allowedKeyManagement, KeyMgmt.NONE, to be clear, so open networks are excluded.
				// A null list gives false.
				if (i.networkId == mWifiInfo.getNetworkId() && !i.allowedKeyManagement.get(0)) {
					return true;
				}
			}

		}
		return false;
	}
}
