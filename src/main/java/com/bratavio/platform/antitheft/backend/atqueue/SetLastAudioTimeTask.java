package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setLastAudioTime, so the field is set and saved after that
 * call has already returned.
 */
class SetLastAudioTimeTask implements Runnable
{
    SetLastAudioTimeTask(ATQueue atqueue, long time)
    {
        queue = atqueue;
        value = time;
    }

    @Override
    public void run()
    {
        queue.lastAudioTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
