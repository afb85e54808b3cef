/*
 * Runnable that calls the owning fragment's refreshSettings, so the refresh can be posted as a
 * task.
 */
package com.bratavio.platform.settings.ui.contactus;

class CardRefreshRunnable implements Runnable {

	final GlobalSettingsFragment owner;
	
	CardRefreshRunnable(GlobalSettingsFragment owner_) {
		super();
		owner = owner_;
	}
	
	@Override
	public void run() {
		owner.refreshSettings();
	}

}
