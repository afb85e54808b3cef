/*
 * Refreshes the settings fragment's items and then its action bar, in that order, on whichever
 * thread runs it.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

class RefreshRunnable implements Runnable {

    final NetworkTrackerSettingsFragment screen;

    RefreshRunnable (NetworkTrackerSettingsFragment fragment) {
        this.screen = fragment;
    }

    @Override
    public void run() {
        screen.refreshItems();
        screen.refreshActionBar();
    }
}
