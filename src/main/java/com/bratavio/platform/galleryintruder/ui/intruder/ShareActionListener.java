/*
 * A menu handler that the share action bar button uses to call shareIntruders on the fragment it
 * was built with.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

class ShareActionListener implements MenuActionHandler {

    final IntruderGalleryFragment fragment;

    ShareActionListener(IntruderGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem menuItem) {
        fragment.shareIntruders();
    }
}
