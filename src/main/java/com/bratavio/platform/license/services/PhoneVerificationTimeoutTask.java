package com.bratavio.platform.license.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

import java.util.TimerTask;

/**
 * No verification SMS came back within the 2 minutes of StartEvents' timer: the verification
 * failed, reported as a failed send is (status -1, event 50 with false), and the run ends.
 */
class PhoneVerificationTimeoutTask extends TimerTask {
    final StartEvents owner;

    PhoneVerificationTimeoutTask(final StartEvents owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogHelper.log("ACTIVATION", 1, "Phone verification timed out.");
        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS", -1);
        ApplicationManager.getInstance().notifyEvent(50, Boolean.valueOf(false), 56);
        owner.startFailureHandler();
        owner.stopSelf();
    }
}
