/*
 * Defers a call to the fragment's updateLicenseInfo until run, on whichever thread executes it.
 */
package com.bratavio.platform.license.ui.registration;

class RefreshRunnable implements Runnable {
    final AboutProductFragment fragment;
    RefreshRunnable(AboutProductFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void run() {
        this.fragment.updateLicenseInfo();
    }
}
