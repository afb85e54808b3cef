package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.sdk.antivirus.AntivirusSdk;

/**
 * Stops the running on-demand scan; run on its own thread when the user cancels the scan.
 */
class ScanInterruptRunnable implements Runnable {
    @Override
    public void run() {
        AntivirusSdk.stopScan();
    }
}
