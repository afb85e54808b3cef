/*
 * Turns location fixes into controller state according to the controller's trace type, and wakes
 * the waiting caller thread by interrupting it.
 */
package com.bratavio.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;

class MyLocationListener implements LocationListener {
	final LocationController controller;

	MyLocationListener(LocationController controller) {
		this.controller = controller;
	}

	public void onLocationChanged(Location location) {
		try {
			// Trace type 1 collects every fix, from any provider, into the continuous list.
			if (this.controller.traceType == 1) {
				this.controller.continuousLocations.add(location);
			}
			if (this.controller.traceType == 2) {
				// At trace stage 10, a fix from either provider is stored and wakes the caller. At
				// any other stage, only a GPS fix wakes the caller, and a network fix is stored
				// without waking it.
				if (this.controller.traceStage == 10) {
					if (location.getProvider().equals("gps")) {
						this.controller.lastGpsLocation = location;
					} else if (location.getProvider().equals("network")) {
						this.controller.lastNetworkLocation = location;
					}
					this.controller.callerThread.interrupt();
				} else if (location.getProvider().equals("gps")) {
					this.controller.lastGpsLocation = location;
					this.controller.callerThread.interrupt();
				} else if (location.getProvider().equals("network")) {
					this.controller.lastNetworkLocation = location;
				}
			}
		} catch (Exception e) {
			// Any exception, such as a fix with no provider name, is logged, so a bad fix never
			// escapes to the location manager.
			LogHelper.logException(LocationConstants.LOG_CATEGORY, 5,
					"LocationController.MyLocationListener.onLocationChanged(): Exception: ", e);
		}
	}

	public void onProviderDisabled(String provider) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 3,
				"LocationController.MyLocationListener.onProviderDisabled(): " + provider);
		// The GPS-toggled flag is cleared both in memory and in persisted settings, and only when
		// GPS is the provider turned off.
		if (provider.equals("gps") && LocationController.gpsToggled) {
			LocationController.gpsToggled = false;
			LocationHelper.setGpsToggled(LocationHelper.getAppContext(), false);
		}
	}

	public void onProviderEnabled(String provider) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 3,
				"LocationController.MyLocationListener.onProviderEnabled(): " + provider);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
