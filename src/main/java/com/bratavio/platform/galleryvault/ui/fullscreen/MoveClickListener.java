/*
 * Handles the Move menu action for a VaultGalleryFragment: it logs the click, then calls
 * restoreSelected only when the fragment's requestPermission, given requestLockMedia, returns
 * true.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class MoveClickListener implements MenuActionHandler {
    final VaultGalleryFragment outer;

    MoveClickListener(VaultGalleryFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : Move clicked");
        if (outer.requestPermission(outer.requestLockMedia)) {
            outer.restoreSelected();

        }

    }
}
