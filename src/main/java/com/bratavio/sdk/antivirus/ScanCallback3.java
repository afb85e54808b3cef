/*
 * Callbacks for per-threat scan and clean results, and for notices that a file was scanned,
 * deleted or cleaned.
 */
package com.bratavio.sdk.antivirus;

public interface ScanCallback3 {
    void onFileCleanResult(String virusName, ScanResult result);

    void onFileScanResult(String virusName, ScanResult result);

    void onFileScanned(String filePath);

    void onFileDeleted(String filePath);

    void onFileCleaned(String filePath);

}
