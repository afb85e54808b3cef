/*
 * When the secure preference PREF_OS_VERSION_UPDATED is still false, handle starts the license
 * update thread, passes event 2 and the static instance to notifyCoreEvent, then clears that
 * field; it always returns 2.
 */
package com.bratavio.platform.license.backend;

// Triggers a one-time OS version update.
class OsVersionUpdater implements com.bratavio.java.bus.Handler2 {

    private static OsVersionUpdater instance;

    @Override
    public int handle(int event, Object notifier) {
        // A missing preference reads as false, so it counts as not yet updated.
        boolean versionUpdated = com.bratavio.lib.file.Prefs.SecurePrefs.getBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_OS_VERSION_UPDATED", false);
        if (versionUpdated == false) {
            // update version
            LicenseValidator.startUpdateThread();
            // dont need any more.
            com.bratavio.platform.ApplicationManager.getInstance().notifyCoreEvent(2, instance, 0);
            instance = null;
        }
        return 2;
    }

}
