package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.sdk.antivirus.AntivirusSdk;

/**
 * Polls the running scan's progress for the scan-now card once a second through the fragment's
 * uiHandler, and reports completion to the fragment when the scan stops.
 */
class ScanNowProgressPoller implements Runnable {
    private final long pollIntervalMs = 1000;
    final AvScanNowFragment fragment;

    ScanNowProgressPoller(AvScanNowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment's views are gone once it is detached; polling stops there.
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.updateScanProgress(AntivirusSdk.getScanProgress())) {
            fragment.uiHandler.postDelayed(this, pollIntervalMs);
        } else {
            fragment.onScanComplete();
        }
    }
}
