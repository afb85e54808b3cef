package com.bratavio.platform.galleryvault.ui.fullscreen;

/**
 * Posted when the vault is opened with OPEN_CAMERA: once onCreate2 has returned it asks for the
 * missing grants and opens the camera, as the camera menu action does.
 */
class OpenCameraRunnable implements Runnable {
    final VaultGalleryFragment fragment;

    OpenCameraRunnable(VaultGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new PhoneAndCameraPermissionListener(fragment).onActionSelected(null);
    }
}
