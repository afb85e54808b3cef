/*
 * A Runnable that, when run, logs the event and asks the given OptimizationService to run
 * optimization in the background, passing false.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;

class ScreenEventTask implements Runnable {

	final OptimizationService service;

	ScreenEventTask(OptimizationService service) {
		this.service = service;
	}

	@Override
	public void run() {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationService: Event for oprimization after screen on/off");
		service.runOptimizationInBackground(false);
	}
}
