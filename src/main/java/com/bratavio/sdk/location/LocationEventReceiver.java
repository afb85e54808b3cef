package com.bratavio.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

/**
 * This class implements the Broadcast Receiver interface it receives the 
 * location intents fired by any module which uses the location SDK.
 */
class LocationEventReceiver extends BroadcastReceiver {

	/**
	 * Receiver method which reads the location status, entry and request token
	 * from the intent and forwards them to the registered callbacks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationEventReceiver");
		int status;
		String requestToken;
		String action = intent.getAction();
		if (action != null && action.equals(LocationConstants.ACTION_LOCATION)) {
			status = intent.getIntExtra(LocationConstants.EXTRA_STATUS, 0);
			requestToken = intent.getStringExtra(LocationConstants.EXTRA_REQ_TOKEN);
			boolean isContinuousTrace = intent.getBooleanExtra(LocationConstants.EXTRA_IS_CONTINUOUS, false);
			LocationEntry entry = null;
			try {
				entry = (LocationEntry)((intent.getExtras().getSerializable(LocationConstants.EXTRA_ENTRY)));
			} catch(Exception exe) {}
			LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "locationStatus : " + status
					+ "  locationEntry: " + entry + "  locationIsContinuous: " + isContinuousTrace);
			LocationSdkHelper.sendCallbackForContinuousTrace(status, entry, isContinuousTrace,requestToken);
		}
	}

}
