package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setLastVideoTime, so the field is set and saved after that call
 * has already returned.
 */
class SetLastVideoTimeTask implements Runnable
{
    SetLastVideoTimeTask(ATQueue atqueue, long value)
    {
        queue = atqueue;
        this.value = value;
    }

    @Override
    public void run()
    {
        queue.lastVideoTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
