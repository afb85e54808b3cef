package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setCallEndTime, so the field is set and saved after that
 * call has already returned.
 */
class SetCallEndTimeTask implements Runnable {
    SetCallEndTimeTask(ATQueue atqueue, long val) {
        queue = atqueue;
        value = val;
    }

    @Override
    public void run() {
        queue.callEndTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
