/*
 * Runs cache cleaning for the widget and reports to a ResultListener. doInBackground registers a
 * clean callback under task code 107, schedules cleaning, then polls every 100 ms until finished
 * is set, either by CleanCacheProgressListener or by its own cancel branch after
 * setCancelled(true). Each progress update sends bytesCleaned to onAsyncTaskStarted, and
 * onPostExecute unregisters and cancels before calling onActionSelected.
 */
package com.bratavio.platform.cleancachewidget.task;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.sdk.cleancache.CleanCacheApi;

public class CleanCacheTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Reset on the background thread and read on the UI thread in onProgressUpdate, hence
	 * volatile.
	 */
	volatile long bytesCleaned = 0;
	private final int taskCode;
	/**
	 * Read by the polling loop and written from other threads such as the progress listener's, so
	 * it is volatile and the loop sees the change.
	 */
	volatile boolean finished = false;
	private volatile boolean cancelled = false;
	private CleanCacheProgressListener2 cleanCallback = new CleanCacheProgressListener2(this);
	CleanCacheProgressListener progressListener = new CleanCacheProgressListener(this);
	public com.bratavio.platform.utils.ResultListener listener;
	
	public CleanCacheTask() {
		
		super();
		taskCode = 107;
	
	}

	public void setListener(com.bratavio.platform.utils.ResultListener listener) {
		this.listener = listener;
		LogHelper.log("SCAN_CACHE", 1, "set reference for the iasyntask");
	
	}
	
	public void setCancelled(boolean cancelled) {
		
		this.cancelled = cancelled;
		
	}

	// Lets the clean listener post an empty progress update, since publishProgress is protected.
	void publishEmptyProgress() {
		
		publishProgress();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		bytesCleaned = 0L;
		// A cancel requested before doInBackground starts is kept.
		finished = false;
		LogHelper.log("SCAN_CACHE", 1, "doInBackground for clean cache task");
		int storageState = StorageCardHelper.getStoragePercent();
		StorageCardHelper.getStorageState(storageState);
		// Registered under taskCode so the same code can later remove the callback and cancel the
		// cleaning.
		CleanCacheApi.setCacheSizeCallback(cleanCallback, taskCode);
		CleanCacheApi.scheduleCleaning(ApplicationManager.getAppContext(), 30000L);
		// Poll until the cleaning finishes or the task is cancelled.
		while (!finished) {
		
			if (cancelled) {

				LogHelper.log("SCAN_CACHE", 1, "Widget task is cancelled");								
				// Drops the callback and cancels the cleaning, then follows the same steps as
				// onCleanFinished: progress update, two-second wait, finished flag.
				CleanCacheApi.removeCleanCallback(taskCode);			
				CleanCacheApi.cancelCleaning(taskCode);
				publishProgress();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					LogHelper.logException("SCAN_CACHE", 1, "Interrupted sleep in widget task", ex);
				}			
				finished = true;					
				break;

			} else { 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt only prints a stack trace; the loop keeps polling.
					e.printStackTrace();
				}
			}
			
		}

		return null;
			
	}
		
	@Override
	protected void onProgressUpdate(Void... values) {

		// Runs on the UI thread and sends whatever bytesCleaned holds now, which is 0 if nothing
		// wrote it after the reset.
		TaskResult taskResult = new TaskResult();
		taskResult.setData(bytesCleaned);

		if(listener != null) {
			
			LogHelper.log("SCAN_CACHE", 1, "invoking callback on progress update from clean cache task");

			listener.onAsyncTaskStarted(taskResult);
			
		
		} else {
			
			LogHelper.log("SCAN_CACHE", 1, "reference is null for the iAsyncTaskListener");			
			
		}
		
	}
	
	@Override
	protected void onPostExecute(Void ackId) {
		
		// Repeats the removal done in the cancel branch, so both the normal and the cancelled path
		// end with the callback unregistered.
		CleanCacheApi.removeCleanCallback(taskCode);
		CleanCacheApi.cancelCleaning(taskCode);
		TaskResult taskResult = new TaskResult();
		if(listener != null) {
			listener.onActionSelected(taskResult);
		}
		
		else {
			LogHelper.log("SCAN_CACHE", 1, "reference is null for the iAsyncTaskListener");
		}
		
	}
	
}
