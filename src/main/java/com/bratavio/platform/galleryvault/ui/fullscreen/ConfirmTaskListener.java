package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

class ConfirmTaskListener implements ButtonListener {
    final FullScreenGalleryFragment host;

    ConfirmTaskListener(FullScreenGalleryFragment fullScreenGalleryFragment) {
        this.host = fullScreenGalleryFragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Confirming starts a background delete of the media and returns true. Cancel returns false
        // and starts nothing.
        MoveToGalleryTask moveToGalleryTask = new MoveToGalleryTask(this.host);
        Void[] voidArr = new Void[0];
        moveToGalleryTask.execute(voidArr);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return false;
    }
}
