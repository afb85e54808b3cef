package com.bratavio.platform.scan.ui.engineupdate;

/**
 * Posted to the main looper when a listed app is uninstalled: the global threat dialog reloads
 * its list.
 */
class RefreshRunnable implements Runnable {
    final GlobalThreatDialogFragment dialog;

    RefreshRunnable(GlobalThreatDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.startThreatListLoader();
    }
}
