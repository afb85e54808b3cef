package com.bratavio.platform.scan.ui.antivirus;

/**
 * Run on the UI thread when an app is uninstalled: the adware card rebuilds its threat list and
 * views.
 */
class RefreshRunnable implements Runnable {
    final AdwareCardFragment card;

    RefreshRunnable(AdwareCardFragment card) {
        this.card = card;
    }

    @Override
    public void run() {
        card.setupViews2();
    }
}
