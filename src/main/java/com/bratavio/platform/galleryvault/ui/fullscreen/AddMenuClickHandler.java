/*
 * Handles the Add menu action by logging the tap and then branching on API level: 21 and up go
 * through the host's permission request with requestRestoreMedia, and below 21 the password screen
 * opens directly.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.Build;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class AddMenuClickHandler implements MenuActionHandler {
    final VaultGalleryFragment host;

    AddMenuClickHandler(VaultGalleryFragment vaultGalleryFragment) {
        this.host = vaultGalleryFragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionMenuItem) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : addActionBarMenu: Add clicked");
        int i = Build.VERSION.SDK_INT;
        // API 21 and 22 ask only for "L_WRITE_SD_CARD"; 23 and up also ask for both external
        // storage permissions.
        if (21 == i || 22 == i) {
            this.host.requestMissingPermissions(this.host.requestRestoreMedia, new String[]{"L_WRITE_SD_CARD"});
        } else if (23 <= i) {
            this.host.requestMissingPermissions(this.host.requestRestoreMedia, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"});
        } else {
            this.host.openPasswordScreen();
        }
    }
}
