/*
 * Runs the host's storage check and log attachment with the listener's reloadOnClose and
 * finishOnClose flags, read at the moment it runs.
 */
package com.bratavio.platform.license.ui.registration;

class ShowDialogRunnable implements Runnable {

	final PurchaseDialogListener owner;
	ShowDialogRunnable(PurchaseDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.host.checkStorageAndAttachLogs(owner.reloadOnClose, owner.finishOnClose);
	}

}
