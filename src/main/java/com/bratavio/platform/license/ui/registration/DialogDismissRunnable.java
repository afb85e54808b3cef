package com.bratavio.platform.license.ui.registration;

/**
 * Updates the license info shown by the owning fragment.
 */
class DialogDismissRunnable implements Runnable {
    final AboutProductFragment dialog;
    DialogDismissRunnable(AboutProductFragment dialog) {
        this.dialog = dialog;
    }
    /**
     * Refreshes the owning fragment's license info each time this runnable is run.
     */
    @Override
    public void run() {
        dialog.updateLicenseInfo();
    }
}
