/*
 * Menu action handler for the vault gallery that passes requestShareMedia to the host's
 * requestPermission and calls shareSelected only when that returns true.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class ShowOnLongPressListener implements MenuActionHandler {
    final VaultGalleryFragment host;

    ShowOnLongPressListener(VaultGalleryFragment vaultGalleryFragment) {
        this.host = vaultGalleryFragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionMenuItem) {
        if (this.host.requestPermission(this.host.requestShareMedia)) {
            this.host.shareSelected();
        }
    }
}
