/*
 * Started service for the respond-via-message action. It reads the start intent's action, allowing
 * for a null intent, and returns the start result from Service. onBind returns null, so it cannot
 * be bound.
 */
package com.bratavio.platform.defaultsmsapp.receivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QuickResponseMonitorKitkat extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if ("android.intent.action.RESPOND_VIA_MESSAGE".equals(action)){
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
