package com.bratavio.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;


/**
 * Runs on each continuous-trace alarm and starts at most one AlarmWaitThread at a time, using
 * continuousTraceThread as the busy marker.
 */
public class ContinuousTraceAlarmReceiver extends BroadcastReceiver {
	
	LocationController locationManager;
	
    @Override
	public void onReceive(Context context, Intent intent) {
		
		LogHelper.log(LocationConstants.LOG_CATEGORY, Log.DEBUG, "ContinuousTraceAlarmReceiver.onReceive()");
		
		ContinuousLocationObserver observer = LocationSdkHelper.getObserver();
		if (observer != null) {
			locationManager = observer.getTracer();
			if (locationManager != null) {
				// The wake lock is taken before the busy check. If a trace is already running it
				// is released straight away.
				locationManager.acquireWakeLock();
				
				// A non-null thread means an earlier trace is still collecting, so no second one
				// is started.
				if (locationManager.continuousTraceThread == null) {
					new AlarmWaitThread(ContinuousTraceAlarmReceiver.this).start();
				}
				else {
					locationManager.releaseWakeLock();
					LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN,  
							"ContinuousTraceAlarmReceiver.onReceive(): QhLocationManager.alarmReceiver not null");					
				}
			}
			else
				LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN,  
						"ContinuousTraceAlarmReceiver.onReceive(): QhLocationManager Object null");
		}
		else
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, 
					"ContinuousTraceAlarmReceiver.onReceive(): ContinuousLocationObserver Object null");
	} 
    
  
}
