/*
 * Unsubscribes the controller's location listener, logging any failure instead of throwing it.
 */
package com.bratavio.sdk.location;

import com.bratavio.lib.logging.LogHelper;

class LocationListenerRemover implements Runnable {
	final LocationController controller;

	LocationListenerRemover(LocationController controller) {
		this.controller = controller;
	}

	public void run() {
		try {
			// One removeUpdates call drops the listener from every provider it was registered
			// with, so it undoes both GPS and network registrations together.
			this.controller.locationManager.removeUpdates(this.controller.phoneStateListener);
		} catch (SecurityException e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5, "LocationController.removeListeners(): SecurityException: ",
					e);
		} catch (Exception e2) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5, "LocationController.removeListeners(): Exception: ", e2);
		}
	}
}
