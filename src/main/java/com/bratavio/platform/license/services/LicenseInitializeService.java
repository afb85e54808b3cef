/*
 * Holds the license start-up step and a started service. initializeLicenseState marks file copying
 * done, stores the current version code and schedules a renewal check when the build's premium has
 * lapsed. onStartCommand runs InitServicesTask on a new thread only when the intent carries a
 * regType extra other than -1.
 */
package com.bratavio.platform.license.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.PurchaseManager;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.AppPrefsAndAssets;

public class LicenseInitializeService extends Service {
	
	public static void initializeLicenseState() {
		LogHelper.log("ACTIVATION", 1,
				"---------> upgrading? : " + AppInfo.isVersionUpgraded());

		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec",
				"PREF_FILES_COPY_DONE", true);
		AppPrefsAndAssets.savePref("PREF_SAVED_VERSION_CODE", AppInfo.getVersionCode());
		if (ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()) {
			PurchaseManager.getInstance().scheduleRenewalCheck();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, missing extras or absent regType (read as -1) starts nothing, and the
		// regType value is not passed to the task.
		if(null!=intent){
			Bundle extras=intent.getExtras();
			if(null!=extras){
				int regType =  extras.getInt("regType",-1);
				if (regType != -1) {
					Thread thread = new Thread(new InitServicesTask(this));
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
