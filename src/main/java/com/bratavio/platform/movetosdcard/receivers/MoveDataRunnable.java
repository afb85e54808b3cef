package com.bratavio.platform.movetosdcard.receivers;

import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

/**
 * This class is a runnable for an asynchronous call to {@link com.bratavio.platform.movetosdcard.backend.MoveDataManager} showPromoCard.
 */
class MoveDataRunnable implements Runnable {
    /**
     * Receiver that created this runnable; run() does not read it.
     */
    final MoveDataAlarmReceiver receiver;

    MoveDataRunnable(MoveDataAlarmReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Runs on the thread started in onReceive; nothing waits for it to finish.
        MoveDataManager.showPromoCard();
    }
}
