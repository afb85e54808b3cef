package com.bratavio.sdk.location;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

class AlarmWaitThread extends Thread {
	
	final ContinuousTraceAlarmReceiver receiver;
	
	AlarmWaitThread(ContinuousTraceAlarmReceiver receiver) {
		super();
		
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		try {
			receiver.locationManager.setTraceType(1);
        	// Registering this thread makes ContinuousTraceAlarmReceiver skip new alarms until the
        	// field is reset to null.
        	receiver.locationManager.continuousTraceThread = Thread.currentThread();
			receiver.locationManager.enableGps();
			receiver.locationManager.requestLocation();
			
			try {
				// 60000 ms, a one-minute window for collecting fixes before updates stop.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN,  
						"ContinuousTraceAlarmReceiver.onReceive().run().sleep(): Thread interrupted");
				// On interrupt, updates stop and the marker clears without processing or
				// broadcasting the collected locations.
				receiver.locationManager.stopLocationUpdates();
				receiver.locationManager.continuousTraceThread = null;
				return;
			}
			
			receiver.locationManager.stopLocationUpdates();
			// Both broadcast flags are set before processing so its results get sent.
			receiver.locationManager.setSendBroadcastEnabled(true);
			receiver.locationManager.setSendLocationBroadcast(true);
			receiver.locationManager.processContinuousLocations(false);
			receiver.locationManager.continuousTraceThread = null;
		} catch (Exception e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, Log.WARN,  
					"ContinuousTraceAlarmReceiver.onReceive(): Exception: ", e);
		}
	}
}
