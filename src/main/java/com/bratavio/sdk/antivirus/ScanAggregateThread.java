/*
 * Runs scanAsync on its own thread with the request's scan type and sources. It then stores the
 * returned bundle and its scan_result_aggregate extra on the scanner.
 */
package com.bratavio.sdk.antivirus;

class ScanAggregateThread extends Thread {

	final ScanItem request;
	final OnDemandScanner scanner;
	
	ScanAggregateThread(OnDemandScanner context, ScanItem scanItem) {
		scanner = context;
		request = scanItem;
	}

	@Override
	public void run() {
		scanner.resultBundle = scanner.scanAsync(request.getScanType(), request.getSources());
		scanner.scanResult = (ScanResultAggregate)scanner.resultBundle.getExtra("scan_result_aggregate");
	}
}
