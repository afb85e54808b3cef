package com.bratavio.platform.license.backend;

import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

class UserConcernPendingTask implements java.lang.Runnable
{
	final LocationUploader owner;

	UserConcernPendingTask(final LocationUploader uploader)
	{
		super();
		owner = uploader;
	}

	public void run()
	{
		// The pending flag is set true when offline or when the licence is not active, and cleared
		// otherwise, so every run overwrites the last value.
		if (!NetworkUtils.isConnected(ApplicationManager.getAppContext())
			|| !LicenseManager.getInstance().isLicenseActive()) {
			SecurePrefs.putBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec", 
				"PREF_USER_CONCERN_PENDING",
				true);
		} else {
			SecurePrefs.putBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec", 
				"PREF_USER_CONCERN_PENDING",
				false);
		}
	}
}
