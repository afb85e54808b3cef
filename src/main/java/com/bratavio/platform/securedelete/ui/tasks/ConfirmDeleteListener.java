package com.bratavio.platform.securedelete.ui.tasks;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ConfirmDeleteListener implements CancelListener {

	final SecureDeleteFragment factory;

	ConfirmDeleteListener(SecureDeleteFragment cls) {
		factory = cls;
	}

	/**
	 * Cancelling the dialog only hands off to the fragment's closeActivity; nothing else happens here.
	 */
	@Override
	public void onCancel(BaseDialogFragment dialog) {
		factory.closeActivity();
	}

}
