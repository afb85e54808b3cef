package com.bratavio.platform.securedelete.ui.tasks;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class ConfirmDeleteListener implements DismissListener {

	final SecureDeleteFragment factory;

	ConfirmDeleteListener(SecureDeleteFragment cls) {
		factory = cls;
	}

	/**
	 * A positive click only hands off to the fragment's closeActivity; nothing else happens here.
	 */
	@Override
	public void onPositiveClick(DialogFragment dialog) {
		factory.closeActivity();
	}

}
