/*
 * Runnable that, on each run, passes the engine's start-timer flag to the receiver's engine, but
 * only while the BlockedUrlStore singleton reports it is not registered.
 */
package com.bratavio.urlcategory;

class CallbackHolder implements Runnable
{

    final NetworkChangeReceiver receiver;

    CallbackHolder(NetworkChangeReceiver networkChangeReceiver)
    {
        receiver = networkChangeReceiver;
    }

    @Override
    public void run()
    {
        if (!BlockedUrlStore.getInstance().isRegistered())
        {
            receiver.engine.performOperation(UrlCatEngine.startTimerFlag);
        }
    }
}
