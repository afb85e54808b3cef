package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * queue and value must be assigned after construction and before run is called.
 */
class SetCallStartTimeTask implements Runnable {
    ATQueue queue;
    long value;

    SetCallStartTimeTask() {
        super();

    }

    @Override
    public void run() {
        queue.callStartTime = value;
        queue.saveAutoAnswer();
    }

}
