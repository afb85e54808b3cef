/*
 * Started service that stores the regType and isFreshActivation extras in its fields, then, when
 * regType is set, runs OneTimeServicesTask with this service on a new thread.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class LicenseOneTimeService extends Service {

	int regType = -1;
	boolean freshActivation = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				regType = extras.getInt("regType", -1);
				freshActivation = extras.getBoolean("isFreshActivation", false);
				// -1 is the default for a missing extra, so only intents naming a regType start
				// work.
				if (regType != -1) {
					Thread thread = new Thread(new OneTimeServicesTask(this));
					thread.start();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
