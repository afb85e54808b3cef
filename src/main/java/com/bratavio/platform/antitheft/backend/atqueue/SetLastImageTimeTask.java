package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setLastImageTime, so the field is set and saved after that
 * call has already returned.
 */
class SetLastImageTimeTask implements Runnable {
    SetLastImageTimeTask(ATQueue atqueue, long val) {
        queue = atqueue;
        value = val;
    }

    @Override
    public void run() {
        queue.lastImageTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
