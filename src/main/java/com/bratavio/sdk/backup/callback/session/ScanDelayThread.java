/*
 * Watchdog that sets its MediaUidLookup's done flag after three seconds, so the polling loop ends
 * even when no scan result arrives.
 */
package com.bratavio.sdk.backup.callback.session;

import com.bratavio.lib.logging.LogHelper;

class ScanDelayThread extends Thread {
	final MediaUidLookup owner;

	ScanDelayThread(MediaUidLookup owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			sleep(3000L);
			owner.done = true;
		} catch (InterruptedException e) {
			LogHelper.logException("BACKUP",
					5,
					"Error1(InterruptedException) while scanning media file", e);
		}
	}
}
