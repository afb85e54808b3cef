/*
 * Queue that keeps a table of every item it has accepted. An item equal to an earlier one is
 * dropped, even after the earlier one has been polled.
 */
package com.bratavio.sdk.antivirus;

import java.util.Hashtable;

/**
 * 
 * Queue which ignores items that have already been offered
 *
 */
class UniqueQueue extends LinkedQueue
{
    private Hashtable seen = new Hashtable();
    
    public UniqueQueue() 
    {
    }
    
    @Override
    public synchronized void offer(Object item)
    {
        // Hashtable rejects null keys, so offering null throws NullPointerException.
        if(!seen.containsKey(item))    
        {
            seen.put(item, item);
            super.offer(item);
        }
    }
    
    @Override
    public synchronized Object poll()
    {
        return super.poll();
    }
}
