package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;

/**
 * Runs, on its own thread, what the privacy advisor does once the app scan has finished: the
 * scanned apps are already stored, so the risk screen, card and menu entry are brought up to date
 * from them (PrivacyAdvisorController.executeScanAllAlgorithm).
 */
class ScanCompleteRunnable implements Runnable {
    final PrivacyAdvisorService service;
    final Object result;

    ScanCompleteRunnable(PrivacyAdvisorService service, Object result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: processing scan result");
        PrivacyAdvisorController.executeScanAllAlgorithm();
    }
}
