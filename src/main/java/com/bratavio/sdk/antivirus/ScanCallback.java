/*
 * Callback for scan events: progress counts with an aggregate result, per-file and per-threat
 * notices, scan and clean errors, and update progress. Implementers must supply all seven methods.
 */
package com.bratavio.sdk.antivirus;

public interface ScanCallback {

    void onScanProgress(int filesScanned, int totalFiles, ScanResultAggregate result);
    void onThreatFound(VulnerabilityScanResult threat);
    void onFileScanned(String filePath);
    void onScanError(ScanResult error);
    void onThreatCleaned(VulnerabilityScanResult threat);
    void onCleanError(ScanResult error);
    void onUpdateProgress(int progress, int total);

}
