package com.bratavio.platform.license.ui.registration;

/**
 * Updates the license info shown by the owning fragment.
 */
class UpdateLicenseInfoRunnable implements Runnable {
    final AboutProductFragment fragment;
    UpdateLicenseInfoRunnable(AboutProductFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * Refreshes the owning fragment's license info each time this runnable is run.
     */
    @Override
    public void run() {
        fragment.updateLicenseInfo();
    }
}
