package com.bratavio.platform.antitheft.backend.atqueue;

/**
 * Started on its own thread by ATQueue.setAnswerTime, so the field is set and saved after that
 * call has already returned.
 */
class SetAnswerTimeTask implements Runnable
{
    SetAnswerTimeTask(ATQueue atqueue, long time)
    {
        queue = atqueue;
        value = time;
    }

    @Override
    public void run()
    {
        queue.answerTime = value;
        queue.saveAutoAnswer();
    }

    final ATQueue queue;
    final long value;
}
