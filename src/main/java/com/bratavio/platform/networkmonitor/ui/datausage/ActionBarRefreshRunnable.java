/*
 * Runs the settings fragment's refreshActionBar when posted, so it can be queued as a Runnable.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

class ActionBarRefreshRunnable implements Runnable {
    final NetworkTrackerSettingsFragment fragment;

    ActionBarRefreshRunnable(NetworkTrackerSettingsFragment netTrackSettingsFrag) {
        this.fragment = netTrackSettingsFrag;
    }

    @Override
    public void run() {
        fragment.refreshActionBar();
    }
}
