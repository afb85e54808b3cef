package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.StartupEvents;

/**
 * OnBootServiceLauncher is invoked when device reboots
 * 
 */
public class OnBootServiceLauncher extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		//Notify about broadcast to subscriber
		ApplicationManager.getInstance().notifyEvent(3, intent, 39);
		
		//Check for agreement, service shouldn't run if licence has not been agreed
		boolean licenseAgreed = SecurePrefs.getFlag(context, "Mobsec", "PREF_LICENSE_AGREED");
		// Subscribers get the boot event before this check, even without licence agreement; the
		// service and startup events need it.
		if(licenseAgreed)
		{
			LogHelper.log("GENERAL", 3, "on boot called starting service");
			LogHelper.log("GENERAL", 3, "on boot called"+this.isOrderedBroadcast());
			startServiceOnBoot();
			
			// post the startup events runnable
			BackgroundHandler.newLooper().post(StartupEvents.createRunnable());
		}

	}

	public static void startServiceOnBoot()
	{
		AntitheftUtil.startServiceIfEnabled();
	}
}
