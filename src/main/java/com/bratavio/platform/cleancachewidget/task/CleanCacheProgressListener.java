/*
 * Ends a CleanCacheTask when onCleanFinished runs: it posts an empty progress update, waits two
 * seconds, then sets the task's finished flag, which stops the polling loop in doInBackground.
 */
package com.bratavio.platform.cleancachewidget.task;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.cleancache.CacheCleanListener;

class CleanCacheProgressListener implements CacheCleanListener {

	final CleanCacheTask task;
	
	CleanCacheProgressListener(CleanCacheTask task) {
		
		this.task = task;
			
	}
	
	@Override
	public void onCleanFinished(int ackId) {
		
		LogHelper.log("SCAN_CACHE", 1, "clean cache widget task publishing progress");
		task.publishEmptyProgress();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
			LogHelper.logException("SCAN_CACHE", 1, "Interrupted sleep in widget task", ex);
		}			
		// Set even if the sleep was interrupted, so the loop still exits.
		task.finished = true;					
		
	}

}
