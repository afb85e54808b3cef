package com.bratavio.platform.scan.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;

/**
 * The work of the antivirus jobs, by the ids they are scheduled with: 528 schedule-scan reminder
 * card, 529 background-scan reminder card, 530 scheduled scan, 531 one-off system-app scan.
 */
class ScanJobRunnable implements Runnable {
    private final int jobId;

    ScanJobRunnable(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public void run() {
        LogHelper.log("SCANNER", 3, "ScanJobRunnable : job " + jobId);
        switch (jobId) {
            case 528:
                ScanUiHelper.addScheduleScanNowCard2();
                break;
            case 529:
                ScanUiHelper.addBackgroundScanNowCard2();
                break;
            case 530:
                ScheduleScanController.executeScheduledScan2();
                break;
            case 531:
                AntiVirusController.executeSystemAppScan();
                break;
            default:
                break;
        }
    }
}
