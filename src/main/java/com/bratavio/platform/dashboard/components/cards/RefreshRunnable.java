/*
 * Lets a StatusCardFragment's status refresh be handed to any code that takes a plain Runnable.
 */
package com.bratavio.platform.dashboard.components.cards;

/**
 * Runs the status card's refreshStatus().
 *
 */
class RefreshRunnable implements Runnable {
    /**
     * Set once at construction, so every run refreshes the same fragment.
     */
    final StatusCardFragment host;

    RefreshRunnable(StatusCardFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.refreshStatus();
    }
}
