/*
 * When run, logs a REGISTRATION message and asks the LicenseManager singleton to refresh the
 * license for LicenseInfo2's current state code.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.backend.LicenseManager;

class UpdateLicenseRunnable implements Runnable {
    final AboutProductFragment fragment;
   UpdateLicenseRunnable(AboutProductFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void run() {
        LogHelper.log("REGISTRATION",
                        3,
                        "Updating license from about screen.");
                // The state code is read at run time, not at construction, so the refresh uses its
                // latest value.
                LicenseManager.getInstance().refreshLicense(LicenseInfo2.getInstance().getStateCode());
    }
}
