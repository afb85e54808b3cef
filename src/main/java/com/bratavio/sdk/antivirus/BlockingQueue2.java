package com.bratavio.sdk.antivirus;

public class BlockingQueue2 extends LinkedQueue implements TaskQueue
{
    protected Object lock=new Object();

    @Override
    public void offer(Object o)
    {
        // Each offer wakes all waiting polls and peeks.
        synchronized(lock)
        {
            super.offer(o);
            lock.notifyAll();
        }
    }
    
    @Override
    public Object poll()
    {
        synchronized(lock)
        {
            // While empty, waits on lock for offer() to notify; an interrupt is caught and
            // ignored.
            while(isEmpty()) 
            {
                try
                {
                    lock.wait();
                }
                catch(InterruptedException ie){}
            }
            return super.poll();
        }
    }
    
    @Override
    public Object peek()
    {
        synchronized(lock)
        {
            // Same wait as poll(), but the item stays in the queue.
            while(isEmpty()) 
            {
                try
                {
                    lock.wait();
                }
                catch(InterruptedException ie){}
            }
            return super.peek();
        }
    }
}
