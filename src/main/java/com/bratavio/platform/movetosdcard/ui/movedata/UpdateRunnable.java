package com.bratavio.platform.movetosdcard.ui.movedata;

/**
 * Shows the owner's finished view (moved size) each time it runs, on the calling thread.
 */
class UpdateRunnable implements Runnable {

    final MovePhotosCardFragment owner;

    UpdateRunnable(MovePhotosCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onAnimationCompleted(null);
    }
}
