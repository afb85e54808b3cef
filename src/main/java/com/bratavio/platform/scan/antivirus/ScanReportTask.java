package com.bratavio.platform.scan.antivirus;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.antivirus.ScanResultAggregate;

/**
 * Runs when a scan completes (ScanUiHelper.onScanCompleted2): writes the scan's totals and end
 * time to the report, adds the malware / adware cards for threats still open and shows the
 * first-scan result once.
 */
final class ScanReportTask implements Runnable {
    private final ScanResultAggregate results;
    private final int type;
    private final int errorID;

    ScanReportTask(ScanResultAggregate results, int type, int errorID) {
        this.results = results;
        this.type = type;
        this.errorID = errorID;
    }

    @Override
    public void run() {
        LogHelper.log("SCANNER", 3, "ScanReportTask: run() : type: " + type + " error: " + errorID);
        ScanUiHelper.updateReports2(results, true);
        if (ScanUiHelper.getThreatCount(1) > 0) {
            ScanUiHelper.addCard(1);
        }
        if (ScanUiHelper.getThreatCount(2) > 0) {
            ScanUiHelper.addCard(2);
        }
        ScanUiHelper.checkFirstScanResult();
    }
}
