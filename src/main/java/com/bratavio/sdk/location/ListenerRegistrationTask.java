/*
 * Subscribes the controller's single location listener to both the GPS and network providers.
 * Failures, including a missing location permission (SecurityException), are logged and not
 * rethrown.
 */
package com.bratavio.sdk.location;

import com.bratavio.lib.logging.LogHelper;

class ListenerRegistrationTask implements Runnable {
	final LocationController controller;

	ListenerRegistrationTask(LocationController controller) {
		this.controller = controller;
	}

	public void run() {
		try {
			// A minimum time of 0 and a distance of 0 ask for every fix the provider gives. The
			// same listener serves both providers and tells them apart by the fix's provider name.
			this.controller.locationManager.requestLocationUpdates("gps", 0L, 0.0f, this.controller.phoneStateListener);
			this.controller.locationManager.requestLocationUpdates("network", 0L, 0.0f, this.controller.phoneStateListener);
			LogHelper.log(LocationConstants.LOG_CATEGORY, 3,
					"LocationController.addListeners(): Added Location Listener for GPS and Network providers. TraceType: " + this.controller.traceType);
		} catch (SecurityException e) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5, "LocationController.addListeners(): SecurityException: ", e);
		} catch (Exception e2) {
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5, "LocationController.addListeners(): Exception: ", e2);
		}
	}
}
