package com.bratavio.sdk.antivirus;

public class BlockingQueue2 extends LinkedQueue implements TaskQueue
{
    protected Object lock=new Object();

    @Override
    public void offer(Object o)
    {
        // Each offer wakes at most one waiting poll or peek.
        synchronized(lock)
        {
            super.offer(o);
            lock.notify();
        }
    }
    
    @Override
    public Object poll()
    {
        synchronized(lock)
        {
            // If empty, waits once on lock for offer() to notify; an interrupt is caught and
            // ignored.
            if(isEmpty()) 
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
            // Same single wait as poll(), but the item stays in the queue.
            if(isEmpty()) 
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
