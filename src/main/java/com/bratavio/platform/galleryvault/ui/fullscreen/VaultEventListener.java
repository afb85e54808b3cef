/*
 * Menu handler that, for any selected action, requests storage permissions with code 203 and
 * starts sharing only when that request call returns true.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class VaultEventListener implements MenuActionHandler {
    final FullScreenGalleryFragment host;

    VaultEventListener(FullScreenGalleryFragment host) {
        this.host = host;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionItem) {
        if (this.host.requestStoragePermissions(203)) {
            this.host.onShareClicked();
        }
    }
}
