/*
 * A Runnable that sets the service's enabled flag to true while stopService runs, sets it back to
 * false, and then shuts down the service's executor.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;

class StopServiceThread implements Runnable {

	final NetworkMonitorService service;

	StopServiceThread(NetworkMonitorService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.enabled = true;
		LogHelper.log("NETWORK_MONITOR", 3,
				"NetworkMonitorService: In StopServiceThread.");
		service.stopService();
		service.enabled = false;
		service.shutdownExecutor();
	}
}
