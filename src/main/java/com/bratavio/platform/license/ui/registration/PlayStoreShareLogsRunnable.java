/*
 * Runnable that calls checkStoragePermission(false) on the object held in the listener's own owner
 * field.
 */
package com.bratavio.platform.license.ui.registration;

class PlayStoreShareLogsRunnable implements Runnable {
    final ProgressDialogListener owner;

    PlayStoreShareLogsRunnable(ProgressDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.checkStoragePermission(false);
    }
}
