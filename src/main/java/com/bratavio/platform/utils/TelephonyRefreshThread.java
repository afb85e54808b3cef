package com.bratavio.platform.utils;

import android.content.Context;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.alerts.PermissionUtil;

class TelephonyRefreshThread extends Thread {
	final AirplaneModeDetector detector; 
	final Context context;

	TelephonyRefreshThread(final AirplaneModeDetector detector, final Context context) {
		super();
		this.detector = detector;
		this.context = context;
	}
	
	public void run(){
		super.run();
		// Above API 19, waits 15000 ms before reading. An interrupt just ends the wait early.
		if(detector.isLollipopOrNewer())
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
			}
		// Without READ_PHONE_STATE, the refresh is skipped.
		if(PermissionUtil.hasAllPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}))
			TelephonyInfo.getVitalInfo2(context);
	}
}
