package com.bratavio.platform.scan.ui.antivirus;

/**
 * Run on the UI thread when an app is uninstalled: the background-scan card reloads its threat
 * list and state, so a removed threat disappears from it.
 */
class UninstallRefreshRunnable implements Runnable {
    final BackgroundScanCardFragment card;

    UninstallRefreshRunnable(BackgroundScanCardFragment card) {
        this.card = card;
    }

    @Override
    public void run() {
        card.onScanComplete();
    }
}
