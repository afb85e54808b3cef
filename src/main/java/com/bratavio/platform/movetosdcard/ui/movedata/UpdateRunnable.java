package com.bratavio.platform.movetosdcard.ui.movedata;

/**
 * Calls the owner's runUpdate each time it runs, on the calling thread.
 */
class UpdateRunnable implements Runnable {

    final MovePhotosCardFragment owner;

    UpdateRunnable(MovePhotosCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runUpdate();
    }
}
