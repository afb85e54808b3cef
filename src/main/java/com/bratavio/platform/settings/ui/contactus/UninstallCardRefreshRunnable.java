/*
 * Runnable that calls the owning card fragment's refreshStatus, so the refresh can be run on the
 * UI thread.
 */
package com.bratavio.platform.settings.ui.contactus;

class UninstallCardRefreshRunnable implements Runnable {
	final UninstallProtectionCardFragment owner;
	
	UninstallCardRefreshRunnable(UninstallProtectionCardFragment owner_) {
		super();
		owner = owner_;
	}
	
	@Override
	public void run() {
		owner.refreshStatus();	
	}
}
