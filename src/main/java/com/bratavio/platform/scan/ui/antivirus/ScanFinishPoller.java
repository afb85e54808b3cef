package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.sdk.antivirus.AntivirusSdk;

/**
 * Polls the running scan's progress for a scan card (first-scan or background-scan card) once a
 * second through the card's handler, and hands over to the card's onScanComplete when the scan
 * stops.
 */
class ScanFinishPoller implements Runnable {
    private final long pollIntervalMs = 1000;
    private final AvCardFirstScanFragment firstScanCard;
    private final BackgroundScanCardFragment backgroundScanCard;

    ScanFinishPoller(AvCardFirstScanFragment card) {
        this.firstScanCard = card;
        this.backgroundScanCard = null;
    }

    ScanFinishPoller(BackgroundScanCardFragment card) {
        this.firstScanCard = null;
        this.backgroundScanCard = card;
    }

    @Override
    public void run() {
        if (firstScanCard != null) {
            if (firstScanCard.updateScanProgress(AntivirusSdk.getScanProgress())) {
                firstScanCard.uiHandler.postDelayed(this, pollIntervalMs);
            } else {
                firstScanCard.onScanComplete();
            }
        } else if (backgroundScanCard.updateScanProgress(AntivirusSdk.getScanProgress())) {
            backgroundScanCard.handler.postDelayed(this, pollIntervalMs);
        } else {
            backgroundScanCard.onScanComplete();
        }
    }
}
