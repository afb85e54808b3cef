/*
 * Runs on its own thread, started from the GCM task service's onInitializeTasks(), and decides
 * whether to process the other security settings message. It reads the RDM activation flag from
 * secure preferences and the mob cloud URL. Only when the device is not activated and the URL is
 * not blank does it hand RdmSource.maxLogLevel to PushHelper.
 */
package com.bratavio.platform.rdm.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.rdm.push.PushHelper;
import com.bratavio.platform.rdm.push.RdmSource;
import com.bratavio.platform.utils.ServerUrls;

/**
 *
 *	Background work for onInitializeTasks(): when RDM is not activated yet and
 *	a mob cloud URL is set, the other security settings message is processed.
 *
 */
class PushGcmInitRunnable implements Runnable
{
	final PushGcmTaskService service;
	PushGcmInitRunnable(PushGcmTaskService svce)
	{
		service = svce;
	}

	public void run()
	{
		// Background priority keeps this start-up check from competing with foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		LogHelper.log("PUSH NOTIFICATION", 3, "PushGcmTaskService  :Processing GCM onInitializeTasks()");

		// A missing preference counts as not activated, so a fresh install goes on to the URL
		// check.
		boolean isActivated = SecurePrefs.getBoolean(	ApplicationManager.getAppContext(),
														"Mobsec",
														"PREF_IS_RDM_ACTIVATED",
														false);

		String mobcloudUrl = ServerUrls.getMobCloudUrl();

		LogHelper.log("PUSH NOTIFICATION", 1, "PushGcmTaskService :onInitializeTasks "+isActivated+":"+mobcloudUrl);

		// Both conditions must hold; an activated device or a blank URL skips the message.
		if(!isActivated && !StringUtils.isBlank(mobcloudUrl))
			PushHelper.processOtherSecuritySettingsMessage(RdmSource.maxLogLevel);
    }
}
