package com.bratavio.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

class LowBatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogHelper.log(LocationConstants.LOG_CATEGORY, Log.DEBUG, "LowBatteryReceiver.onReceive()");
		// Every delivery triggers a battery check on the tracker. The intent's contents are not
		// read.
		LocationSdkHelper.getTracker().monitorBatteryPercentage();
	}

}
