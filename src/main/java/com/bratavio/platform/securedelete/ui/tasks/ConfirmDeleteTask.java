/*
 * Holds a SecureDeleteStatus so that running it later calls the fragment's showDeletionResult with
 * it, on the thread that runs it.
 */
package com.bratavio.platform.securedelete.ui.tasks;

import com.bratavio.sdk.securedelete.SecureDeleteStatus;

class ConfirmDeleteTask implements Runnable {

	final SecureDeleteFragment factory;
	final SecureDeleteStatus dialog;

	ConfirmDeleteTask(SecureDeleteFragment cls, SecureDeleteStatus dlg) {
		factory = cls;
		dialog = dlg;
	}

	@Override
	public void run() {
		factory.showDeletionResult(dialog);
	}

}
