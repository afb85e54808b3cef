package com.bratavio.platform.services;

import com.bratavio.platform.ApplicationManager;

/**
 * Internal implementation class, to run at a later point of time
 *
 */
class BroadcastTask implements Runnable {

    /**
     * Reference back to parent class
     */
    final BroadcastMessageService data;

    /**
     * Constructor for this class
     *
     * @param data A reference to parent object
     */
    BroadcastTask(BroadcastMessageService data) {
        // The parent is stored here, but run only uses the application context.
        this.data = data;
    }

    /**
     * Delegating the actual implementation to the broadcast message component
     */
    @Override
    public void run() {
        // The reset runs on whichever thread executes this task.
        com.bratavio.sdk.broadcastmessage.BroadcastMessages.reset(ApplicationManager.getAppContext());
    }
}
