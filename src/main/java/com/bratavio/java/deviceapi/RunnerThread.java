/*
 * Once started, this thread calls sendBatchUpdateRequest(1) on the given DialCommand.
 */
package com.bratavio.java.deviceapi;

class RunnerThread extends Thread
{
    final DialCommand dialCommand;

    RunnerThread(DialCommand dialcommand)
    {
        super();
        dialCommand = dialcommand;
    }

    @Override
    public void run()
    {
        dialCommand.sendBatchUpdateRequest(1);
    }
}
