/*
 * Builds the antivirus dashboard card and, when run as a task, hands it to the application
 * manager's event notification. createCard chooses among three card contents using the
 * background-scan setting, whether a scan can run, and the current threat count. Every variant
 * opens the antivirus settings screen.
 */
package com.bratavio.platform.alerts;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;

final class AntiVirusCardTask implements Runnable {
    AntiVirusCardTask() {
    }

    @Override
    public void run() {
        ApplicationManager.getInstance().notifyEvent(39, createCard(), 98);
    }

    DashboardActionEntry createCard() {
        int infoResId;
        int titleResId;
        boolean showState;
        DashboardActionEntry cardEntry;
        // The scan-off card is shown unless background scanning is enabled and a scan can also
        // run, so either check failing is enough.
        if (AntivirusSettingsController.isBackgroundScanEnabled() && AntiVirusController.canRunScan()) {
            showState = true;
        } else {
            showState = false;
        }
        if (showState) {
            int state;
            // One or more counted threats give the not-secure text with the threat subtitle and
            // state 0; zero threats give the secure text, state 2 and no subtitle (-1).
            if (ScanUiHelper.getThreatCount(0) >= 1) {
                infoResId = ScanConstants.msg_av_status_phone_not_secure;
                titleResId = ScanConstants.lbl_av_dashboard_card_sub_title_threat;
                state = 0;
            } else {
                infoResId = ScanConstants.msg_av_status_phone_secure;
                state = 2;
                titleResId = -1;
            }
            cardEntry = DashboardEntry.createAction(17, ScanConstants.lbl_anti_virus_card_heading, state, infoResId, titleResId, null, ScanUtil.getAVSettingsIntent(), false);
        } else {
            cardEntry = DashboardEntry.createAction(17, ScanConstants.lbl_anti_virus_card_heading, 0, -1, ScanConstants.lbl_av_dashboard_card_sub_title_scan_off, null, ScanUtil.getAVSettingsIntent(), false);
        }
        return cardEntry;
    }
}
