/*
 * Receives push registration results and, on each registration ID change, logs the ID and any
 * error, then starts a ConfigSyncThread with both. Token change callbacks do nothing.
 */
package com.bratavio.platform.alerts;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.cloudmessage.FcmListener;

import java.util.Map;

final class PushRegistrationCallback implements FcmListener {
	@Override
	public void onRegistrationIdChanged(String pushRegistrationId, int errorCode, String registrationErrorMessage) {

		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushUtil:gcmRegistrationCallback: onGCMRegistrationCompleted regId= " + pushRegistrationId +
								" error = " + registrationErrorMessage);

		new ConfigSyncThread(this, pushRegistrationId, registrationErrorMessage).start();
	}

	@Override
	public void onTokenChanged(Map<String, String> data) {

	}
}
