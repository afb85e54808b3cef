package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setLastPickupTime, so the field is set and saved after that
 * call has already returned.
 */
class SetLastPickupTimeTask implements Runnable
{
    SetLastPickupTimeTask(ATQueue atqueue, long value)
    {
        queue = atqueue;
        this.value = value;
    }

    @Override
    public void run()
    {
        queue.lastPickupTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
