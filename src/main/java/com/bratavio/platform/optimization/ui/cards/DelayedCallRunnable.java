/*
 * A Runnable that, when run, asks the given UninstallAppListFragment to remove the item for the
 * stored event id.
 */
package com.bratavio.platform.optimization.ui.cards;

class DelayedCallRunnable implements Runnable {
    final UninstallAppListFragment owner;
    final int eventId;

    DelayedCallRunnable(UninstallAppListFragment fragment, int qhEventId) {
        owner = fragment;
        eventId = qhEventId;
    }

    @Override
    public void run() {
        owner.removeItem(eventId);
    }
}
