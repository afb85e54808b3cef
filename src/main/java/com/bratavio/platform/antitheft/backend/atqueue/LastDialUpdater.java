package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Records the last dial time and persists it; write() stores it under key_last_dial.
 */
class LastDialUpdater implements Runnable {

    final ATQueue owner;
    final long time;

    LastDialUpdater(ATQueue queue, long time) {
        this.owner = queue;
        this.time = time;
    }

    @Override
    public void run() {
        // Set before saving so the saved settings include the new time.
        owner.lastDialTime = time;
        owner.saveAutoAnswer();
    }

}
