package com.bratavio.sdk.broadcastmessage;

/**
 * Interface to be notified when the Job is ready to execute.
 */
interface JobReadyListener {

	/**
	 * Notifies the intended receiver that the job is ready to execute.
	 */
	void onReady();
}
