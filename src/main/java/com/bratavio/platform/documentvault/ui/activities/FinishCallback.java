/*
 * Finishes the given move-to-vault activity when the dialog it is attached to is dismissed;
 * showPremiumDialog uses it so that closing the premium prompt ends the screen.
 */
package com.bratavio.platform.documentvault.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class FinishCallback implements DismissListener {
    final ScrDocVaultMoveToVault vault;

    FinishCallback(ScrDocVaultMoveToVault gvMoveToVault) {
        this.vault = gvMoveToVault;
    }

    @Override
    public void onDismiss2(DialogFragment dg) {
        this.vault.finish();
    }
}
