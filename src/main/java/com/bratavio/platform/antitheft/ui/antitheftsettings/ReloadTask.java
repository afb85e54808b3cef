/*
 * Runnable that rebuilds the given fragment's trusted SIM list when run, posted to the UI thread.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

class ReloadTask implements Runnable {
    final TrustedSimListFragment fragment;

    ReloadTask(TrustedSimListFragment trustedsimlistfragment) {
        fragment = trustedsimlistfragment;
    }

    @Override
    public void run() {
        fragment.reloadList();
    }
}
