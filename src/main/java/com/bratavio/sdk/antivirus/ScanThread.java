/*
 * A named thread that carries a task id, a result listener and the scan arguments. When started,
 * it hands them to its owning OnDemandScanner's runScan, so the scan runs off the caller's thread.
 */
package com.bratavio.sdk.antivirus;

class ScanThread extends Thread {

	final int taskId;

	final ScanResult listener;

	final String[] arguments;

	final OnDemandScanner owner;

	ScanThread(OnDemandScanner ownerRef, String string, final int taskId,
			final ScanResult listener, final String[] args) {
		super(string);
		owner = ownerRef;
		this.taskId = taskId;
		this.listener = listener;
		arguments = args;
	}

	/**
	 * Runs the scan on the owning {@link OnDemandScanner}.
	 */
	@Override
	public void run() {
		owner.runScan(taskId, listener, arguments);
	}
}
