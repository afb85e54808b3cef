/*
 * Callback that receives one ScanOutcome per onScanResult call.
 */
package com.bratavio.cloudscan;

public interface ScanListener {
    public void onScanResult (ScanOutcome scanResult);
}
