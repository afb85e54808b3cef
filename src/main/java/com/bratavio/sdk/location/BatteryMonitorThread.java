/*
 * Watches the battery on its own thread while the controller's low-battery mode is on, and sends
 * one low-battery location when the level reaches 7 or less.
 */
package com.bratavio.sdk.location;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;

class BatteryMonitorThread extends Thread {
	final LocationController controller;

	BatteryMonitorThread(LocationController controller) {
		this.controller = controller;
	}

	public void run() {
		// Polls the battery level until it drops to 7% or monitoring is switched off
		while (this.controller.lowBatteryMode) {
			if (DeviceInfo.getBatteryLevel(LocationHelper.getAppContext()) <= 7) {
				this.controller.sendLowBatteryLocation();
				// Clearing the flag after the send stops this loop and keeps the send to at most
				// once; code elsewhere can also clear it to end monitoring.
				this.controller.lowBatteryMode = false;
				break;
			}
		}
		LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController.monitorBatteryPercentage(): Stop Mointoring Battery");
	}
}
