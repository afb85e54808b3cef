package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setHangupTime, so the field is set and saved after that
 * call has already returned.
 */
class SetHangupTimeTask implements Runnable
{
    SetHangupTimeTask(ATQueue atqueue, long value)
    {
        queue = atqueue;
        this.value = value;
    }

    @Override
    public void run()
    {
        queue.hangupTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
