/*
 * Empties the scanRecords collection of the UrlScanManager given at construction, on whichever
 * thread runs it.
 */
package com.bratavio.sdk.webblock;

class ListClearTask implements Runnable {
	final UrlScanManager urlScanManager;

	ListClearTask(UrlScanManager manager) {
		this.urlScanManager = manager;
	}

	@Override
	public void run() {
		urlScanManager.scanRecords.clear();
	}
}
