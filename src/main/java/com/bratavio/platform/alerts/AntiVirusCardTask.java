package com.bratavio.platform.alerts;

import com.bratavio.platform.ApplicationManager;

/**
 * Builds the antivirus dashboard card (ScanUtil.createScanCard) off the main thread and publishes
 * it through notifyEvent.
 */
final class AntiVirusCardTask implements Runnable {
    AntiVirusCardTask() {
    }

    @Override
    public void run() {
        ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
    }
}
