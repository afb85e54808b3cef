/*
 * Dismiss callback that finishes the vault gallery fragment's activity whenever the dialog goes
 * away.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.DismissListener;

class FinishActivityListener implements DismissListener {
    final VaultGalleryFragment host;

    FinishActivityListener(VaultGalleryFragment vaultGalleryFragment) {
        this.host = vaultGalleryFragment;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        // Needs the fragment to be attached, because getActivity() is null otherwise.
        this.host.getActivity().finish();
    }
}
