/*
 * Runnable that calls updateSummary on its fragment; handle posts it to the UI thread.
 */
package com.bratavio.platform.storage.ui.storagesettings;

class SummaryUpdater  implements Runnable {

    final StorageSettingsFragment fragment;

    SummaryUpdater(StorageSettingsFragment f) {
        super();
        fragment = f;
    }


    public void run() {
        fragment.updateSummary();
    }
}
