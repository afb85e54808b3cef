/*
 * Wraps a ForceStopper as a Runnable, so any executor running it triggers the watchdog timer
 * callback.
 */
package com.bratavio.platform.optimization.forcestop;

/*
 * Runnable that forwards to ForceStopper.onWatchDogTimer().
 */
/*package*/class OptimizationTaskRunnable implements Runnable {
    final ForceStopper worker;

    OptimizationTaskRunnable(ForceStopper _worker) {
        worker = _worker;
    }

    @Override
    public void run() {
        worker.onWatchDogTimer();
    }
}
