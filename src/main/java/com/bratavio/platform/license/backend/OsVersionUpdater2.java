package com.bratavio.platform.license.backend;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.Prefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Sends the device's OS version to the license backend, like BuildVersionUpdater does for the app
 * version. The secure pref flag PREF_OS_VERSION_UPDATED (read by OsVersionUpdater) stops further
 * runs after one success.
 */
final class OsVersionUpdater2 implements Runnable {

	@Override
	public void run() {
		String osVersion = DeviceInfo.getOsVersion();
		boolean isOsVersionUpdated = Prefs.SecurePrefs.getBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_OS_VERSION_UPDATED", false);

		if (osVersion == null || osVersion.trim().equals("")) {
			LogHelper.log("MAIN", 5, "Invalid OS Version.");
			return;
		} else if (isOsVersionUpdated) {
			LogHelper.log("MAIN", 5, "OS Version already updated");
			return;
		}

		if (LicenseManager.getInstance().updateOsVersion(osVersion)) {
			LogHelper.log("MAIN", 3, "OS Version updated successfully.");
			Prefs.SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
					"Mobsec",
					"PREF_OS_VERSION_UPDATED", true);
		} else {
			RegistrationError error = LicenseManager.getInstance().getRegistrationError();
			LogHelper.log("MAIN", 5, "OS Version could not be updated. Error: " + error
					+ ", OS Version: " + osVersion);
		}
	}
}
