package com.bratavio.sdk.share;

import android.content.Context;
import android.net.Uri;

import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.NfcHelper;
import com.bratavio.lib.apps.util.WifiHelper;

import java.util.HashMap;

/**
 * Public entry point; every method delegates to ShareAppHelper with the same context.
 */
public final class ShareAppApi
{
	/**
	 * Map will have four channels/services status i.e true/false
	 **/
	public static HashMap<String, Boolean> getChannelStatus(Context appClient)
	{
        // Keys are "Bluetooth", "WiFiDirect", "NFC" and "OtherApps"; callers must read these exact
        // names.
        HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();

        Boolean BATch = Boolean.valueOf(BluetoothUtils.isBluetoothAvailable());
        hashMap.put("Bluetooth", BATch);

        Boolean WDch = Boolean.valueOf(WifiHelper.isWifiDirectSupported(appClient));
        hashMap.put("WiFiDirect", WDch);

        Boolean NFCch = Boolean.valueOf(NfcHelper.isNfcSupported(appClient));
        hashMap.put("NFC", NFCch);

        // True when at least one activity resolves for the APK share query used by
        // launchOtherApps.
        Boolean OAch = Boolean.valueOf(ShareAppHelper.hasShareTargets(appClient));
        hashMap.put("OtherApps", OAch);

        return hashMap;
	}

	/**
	 * Gets the apk file URIs
	 */
	public static Uri[] getApkFileUris( Context context )
	{
		return ShareAppHelper.getApkFileUris( context );
	}

	/**
	 * Copies the apk file into the application's share folder
	 */
	public static boolean copyApkFile( Context context )
	{
		return ShareAppHelper.copyApkFile2( context );
	}

	/**
	 * Deletes the share folder holding the copied apk file.
	 * @return boolean Returns true if the folder was deleted.
	 */
	public static boolean deleteShareApkFile( Context context )
	{
		return ShareAppHelper.deleteShareApkFile2( context );
	}

	/**
	 * Send the apk via Bluetooth
	 */
	public static void startBluetooth( Context context )
	{
		ShareAppHelper.startBluetooth2( context );
	}

	/**
	 * Send the apk via WiFi Direct
	 */
	public static void startWifiDirect( Context context )
	{
		ShareAppHelper.startWifiDirect2( context );
	}

	/**
	 * launch other apps to share
	 */
	public static void launchOtherApps( Context context, ShareParams appParam )
	{
		ShareAppHelper.launchOtherApps2( context, appParam );
	}
}
