/*
 * Runnable that asks the given VaultGalleryFragment to refresh its media each time it is run.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

class CallbackRunnable implements Runnable {
    final VaultGalleryFragment vaultGalleryFragment;

    CallbackRunnable(VaultGalleryFragment vaultGalleryFragment) {
        this.vaultGalleryFragment = vaultGalleryFragment;
    }

    @Override
    public void run() {
        vaultGalleryFragment.refreshMedia();
    }
}
