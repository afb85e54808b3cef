/*
 * Passes one event and its payload to the uninstall card's processQhEvent when run.
 */
package com.bratavio.platform.optimization.ui.cards;

import com.bratavio.lib.logging.LogHelper;

class UninstallEventTask implements Runnable {
	final UninstallAppsCard owner;
	final int event;
	final Object data;
	UninstallEventTask(UninstallAppsCard owner, int event, Object data) {
		this.owner = owner;
		this.event = event;
		this.data = data;
	}
	
	@Override
	public void run() {
		// Any exception is caught and logged with the event code, so a processing failure does not
		// propagate out of run().
		try {
			owner.processQhEvent(event, data);
		} catch (Exception e) {
			LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: Error processing qhEvent=" + event);
		}
	}
}
