/*
 * Sends the device's current OS version to the license backend unless the version is blank or a
 * stored flag says it was already sent. The flag is set only after a successful update. On failure
 * it logs the registration error, and error type 5 also dispatches activation action 2.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

final class LocationRequestCallback implements Runnable {

    @Override
    public void run() {
        String osVersion = DeviceInfo.getOsVersion();
        // The flag defaults to false, so a fresh install always attempts the update.
        boolean isOSVersionUpdated = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),"Mobsec","PREF_OS_VERSION_UPDATED",false);
        if (osVersion == null || osVersion.trim().equals("")) {
            LogHelper.log("MAIN", 5, "Invalid Os Version.");
        }
        else if(isOSVersionUpdated) {
            LogHelper.log("MAIN", 5,"Os Already Updated");
        } else if (LicenseManager.getInstance().updateOsVersion(osVersion)){
            LogHelper.log("MAIN", 3, "Os Version updated successfully.");
            // The flag is set only after success, so a failed attempt is retried on the next run.
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),"Mobsec", "PREF_OS_VERSION_UPDATED",true);
        }
        else {
            RegistrationError error = LicenseManager.getInstance().getRegistrationError();
            // Stays null when no error is recorded, so the log line then reads "Error desc: null".
            String errorDesc = null;
            if (error != null) {
                if (5 == error.getType()) {
                    ActivationDispatcher.dispatchAction(2);
                }
                errorDesc = error.getDescription() + ", " + "Error Type: " + error.getType() + ", " + "StatusCode: " + error.getStatusCode();
            }
            LogHelper.log("MAIN", 5, "OS Version could not be updated. " + "Error desc: " + errorDesc + ", " + "New OS Version: " + osVersion);
        }
    }
}
