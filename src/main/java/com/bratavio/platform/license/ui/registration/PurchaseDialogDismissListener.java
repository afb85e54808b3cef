/*
 * Dismiss callback for the purchase dialog that keeps a reference to the owning fragment but takes
 * no action when the dialog is dismissed.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class PurchaseDialogDismissListener implements DismissListener {

	final PurchasePremiumFragment owner;

	PurchaseDialogDismissListener(PurchasePremiumFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss2(DialogFragment dialog) {
	}

}
