/*
 * Menu action handler for the vault gallery that branches on API level: 21 and up go through the
 * host's permission request with requestPickMedia, and below 21 checkStorageAndCapture is called
 * directly.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.Build;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class PhoneAndCameraPermissionListener implements MenuActionHandler {
    final VaultGalleryFragment host;

    PhoneAndCameraPermissionListener(VaultGalleryFragment vaultGalleryFragment) {
        this.host = vaultGalleryFragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionMenuItem) {
        int i = Build.VERSION.SDK_INT;
        // API 21 and 22 ask only for "L_WRITE_SD_CARD"; 23 and up add the storage, phone state and
        // camera permissions.
        if (21 == i || 22 == i) {
            this.host.requestMissingPermissions(this.host.requestPickMedia, new String[]{"L_WRITE_SD_CARD"});
        } else if (23 <= i) {
            this.host.requestMissingPermissions(this.host.requestPickMedia, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "L_WRITE_SD_CARD", "android.permission.CAMERA"});
        } else {
            this.host.checkStorageAndCapture();
        }
    }
}
