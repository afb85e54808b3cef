/*
 * Menu action handler for the full-screen gallery that asks the host for storage permissions with
 * request code 201 and calls onMoveClicked only when that request method returns true.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class CameraPermissionListener implements MenuActionHandler {
    final FullScreenGalleryFragment host;

    CameraPermissionListener(FullScreenGalleryFragment fullScreenGalleryFragment) {
        this.host = fullScreenGalleryFragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem actionMenuItem) {
        if (this.host.requestStoragePermissions(201)) {
            this.host.onMoveClicked();
        }
    }
}
