package com.bratavio.platform.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * The blocked flag is static, so all instances share it.
 */
public class AirplaneModeDetector extends BroadcastReceiver {
	
	public static boolean airplaneModeBlocked = false;

	private static boolean enabled = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			// A missing "state" extra counts as airplane mode off.
			boolean airplaneMode = intent.getBooleanExtra("state", false);
			LogHelper.log("SIM MONITOR", 1, "Airplane mode status changed : "
					+ airplaneMode);
			if (airplaneMode) {
				// Only the first ON broadcast notifies and refreshes. Repeated ON broadcasts are
				// ignored until an OFF clears the flag.
				if(!airplaneModeBlocked) {
					airplaneModeBlocked = true;
					LogHelper.log("SIM MONITOR", 1, "Blocked due to Airplane mode");	
					ApplicationManager.getInstance().notifyEvent(1, null,21);
                                        
					LogHelper.log("SIM MONITOR", 1, "AirplaneModeDetector: AirplaneMode ON so calculating telephonyInfo again");
					// Recalculate telephony info
					TelephonyRefreshThread telephonyRefreshThread = new TelephonyRefreshThread(this,context);
					telephonyRefreshThread.start();
				}
			} else {
				airplaneModeBlocked = false;
			}
		}
	}
	
	/**
	 * True for any API level above KITKAT (19).
	 */
	public boolean isLollipopOrNewer(){
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            return true;
        }else{
            return false;
        }
    }
    
	@SuppressLint("InlinedApi")
	public static boolean isAirplaneModeOn() {
		try {
			// From API 17 the airplane-mode key lives in Settings.Global. Older releases keep it
			// in Settings.System.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				LogHelper.log("SIM MONITOR", 1, "Settings.System airplane mode");
				return Settings.System.getInt(
						ApplicationManager.getInstance().getContext()
								.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			} else {
				LogHelper.log("SIM MONITOR", 1, "Settings.Global airplane mode");
				return Settings.System.getInt(
						ApplicationManager
								.getInstance()
								.getContext()
								.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
			}
		} catch (Exception ex) {
			// Any lookup failure is reported as airplane mode off.
			return false;
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AirplaneModeDetector.enabled = enabled;
	}
}
