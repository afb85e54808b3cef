/*
 * Sends the app's current version name to the license manager once, guarded by a boolean in secure
 * preferences. It returns early on a null or blank name or when the flag is already set, sets the
 * flag only after a successful update, and on failure logs the registration error, first
 * dispatching activation action 1 when the error type is 5.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.Prefs;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.ApplicationManager;

final class BuildVersionUpdater implements Runnable {

	@Override
	public void run() {
		String currentBuildVersionName = AppUtils.getAppVersionName(
				ApplicationManager.getAppContext(),
				ApplicationManager.getAppContext()
						.getPackageName());
		boolean isBuildVerionUpdated = Prefs.SecurePrefs.getBoolean2(
				ApplicationManager.getAppContext(),
				"Mobsec",
				"PREF_BUILD_VERSION_UPDATED", false);

		// A name such as "  " fails the trim check, so nothing is sent and the flag stays unset.
		if (currentBuildVersionName == null
				|| currentBuildVersionName.trim().equals("")) {
			LogHelper.log("MAIN",
					5, "Invalid Build Version.");
			return;
		} else if (isBuildVerionUpdated) {
			LogHelper.log("MAIN",
					5, "Already Updated");
			return;
		}

		boolean updateResult = LicenseManager.getInstance()
				.updateBuildVersion(currentBuildVersionName);

		if (updateResult) {
			LogHelper.log("MAIN",
					3,
					"Build Version updated successfully.");
			// The flag is only set here and never cleared by this class, so later runs return
			// early.
			Prefs.SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
					"Mobsec",
					"PREF_BUILD_VERSION_UPDATED", true);
		} else {
			RegistrationError error = LicenseManager.getInstance()
					.getRegistrationError();
			String errorDesc = null;
			if (error != null) {
				if (5 == error.getType()) {
					ActivationDispatcher.dispatchAction(1);
				}
				errorDesc = error.getDescription() + ", Error Type: "
						+ error.getType() + ", StatusCode: "
						+ error.getStatusCode();
			}
			LogHelper.log("MAIN",
					5,
					"Build Version could not be updated. Error desc: "
							+ errorDesc + ", New Build Version: "
							+ currentBuildVersionName);
		}
	}
}
