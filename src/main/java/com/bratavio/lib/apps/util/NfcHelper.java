/*
 * Reports whether the device declares the NFC system feature by asking PackageManager and logging
 * the answer.
 */
package com.bratavio.lib.apps.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;

public class NfcHelper {

	private static final String TAG = "SYSTEM_UTIL";
	 
	public static final boolean isNfcSupported(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// A true result means the hardware feature is declared; it does not show whether NFC is
		// currently switched on.
		final boolean isNfcSupported = packageManager
				.hasSystemFeature(PackageManager.FEATURE_NFC);
		LogHelper.log(TAG, 5, "checkNFCSupport() " + isNfcSupported);
		return isNfcSupported;
	}
}
