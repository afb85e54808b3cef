package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setDialTime, so the field is set and saved after that call
 * has already returned.
 */
class SetDialTimeTask implements Runnable
{
    SetDialTimeTask(ATQueue atqueue, long value)
    {
        queue = atqueue;
        this.value = value;
    }

    @Override
    public void run()
    {
        queue.dialTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
