/*
 * Reloads the app list by calling the owning fragment's loadApps each time it runs.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class RefreshRunnable2 implements Runnable {
    final AppListFragment owner;

    RefreshRunnable2(AppListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.loadApps();
    }
}
