/*
 * Writes value into the queue's lastLockTime and saves; both fields must be set before run.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

class SetLastLockTimeTask implements Runnable {
    ATQueue queue;
    long value;

    SetLastLockTimeTask() {
        super();

    }

    @Override
    public void run() {
        queue.lastLockTime = value;
        queue.saveAutoAnswer();
    }

}
