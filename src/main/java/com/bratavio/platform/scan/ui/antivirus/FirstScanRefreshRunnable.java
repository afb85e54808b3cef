package com.bratavio.platform.scan.ui.antivirus;

/**
 * Run on the UI thread when an app is uninstalled: the first-scan card reloads its threat list
 * and state, so a removed threat disappears from it.
 */
class FirstScanRefreshRunnable implements Runnable {
    final AvCardFirstScanFragment card;

    FirstScanRefreshRunnable(AvCardFirstScanFragment card) {
        this.card = card;
    }

    @Override
    public void run() {
        card.onScanComplete();
    }
}
