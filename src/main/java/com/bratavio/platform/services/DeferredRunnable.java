package com.bratavio.platform.services;

/**
 * A Runnable that runs the RAM usage task of its parent service
 *
 */
class DeferredRunnable implements Runnable {

    /**
     * Set once in the constructor; run calls straight into it.
     */
    final OptimizationService mData;

    /**
     * Constructor
     *
     * @param data Reference back to parent object
     */
    DeferredRunnable(OptimizationService data) {
        this.mData = data;
    }

    @Override
    public void run() {
        // Runs the parent's RAM usage task on the thread that executes this runnable.
        mData.runRamUsageTask();
    }
}
