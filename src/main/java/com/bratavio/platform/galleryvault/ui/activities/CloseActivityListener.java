/*
 * Dismiss listener that finishes the held move-to-vault activity whenever the dialog it is
 * registered on is dismissed; the dialog argument itself is ignored.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

/**
 * Finishes the activity.
 */
class CloseActivityListener implements DismissListener {
	final ScrGalleryVaultMoveToVault activity;

	CloseActivityListener(final ScrGalleryVaultMoveToVault activity) {
		this.activity = activity;
    }

	@Override
	public void onDismiss2(final DialogFragment dialog) {
		activity.finish();
	}
}
