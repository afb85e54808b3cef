package com.bratavio.sdk.networkmonitor;

import android.content.Context;

/**
 * Task run for BootCompleteReceiver to restore the tracking state
 *
 */
class BootCompleteTask implements Runnable {

	final BootCompleteReceiver	receiver;
	final Context	context;

	BootCompleteTask(BootCompleteReceiver receiver, Context context) {

		this.receiver = receiver;
		this.context = context;
	}

	//***************************************
	//     REAL ACTION HAPPENS HERE
	//***************************************
	@Override
	public void run() {

		// Does nothing unless tracking was enabled before the boot.
		if (!NetworkUsageStore.isTrackerEnabled(context.getApplicationContext())) {
			return;
		}

		// Must come before handleBootChange2, which reads its context from NetworkMonitorController.
		NetworkMonitorController.getInstance().init(context.getApplicationContext(), null);

		TrackerController.getInstance().handleBootChange2();
	}

}
