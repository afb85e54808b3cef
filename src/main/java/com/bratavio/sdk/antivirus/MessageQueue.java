package com.bratavio.sdk.antivirus;

/*
 * MessageQueue is a priority queue data structure for sorted storage of messages.
 * MessageQueue maintains a sorted list of priorities and corresponding message storage queues.
 * Highest priority message will always be stored and retrieved first.
 */
class MessageQueue extends BlockingQueue2 implements TaskQueue
{
    /*
     * Constructs a message queue.
     */
	public MessageQueue()
    {
        // Create an empty queue
        head = tail = new IndexedItem(this, null, 0);
        // The sentinel points to itself, making the list circular. Reaching head again marks the
        // end of a traversal, and an empty queue is just the sentinel.
        head.setNext(tail);
    }

    /*
     * Stores the specified message in the queue with its own priority if it
     * provides one, otherwise with priority 0.
     */
    @Override
    public void offer(Object message) 
    {
    	if(message instanceof ValueProvider){
    		enqueueWithPriority(message, ((ValueProvider)message).getValue());
    	}else{
    		enqueueWithPriority(message, 0);
    	}
    }   
    /*
     * Stores the specified message in the queue with specified priority.
     * @param message Message object.
     * @param priority Priority of given message.
     */
    public void enqueueWithPriority(Object message, int priority)
    {
    	// Buckets are kept in descending priority, with one bucket per distinct priority. Example:
    	// with buckets 5 and 2, offering 3 inserts a bucket between them, offering 2 reuses the
    	// existing bucket, and offering 1 appends after 2.
    	synchronized(lock)
        {
        	@SuppressWarnings("unchecked")
			IndexedItem iterator = (IndexedItem)head;
        	TaskQueue msgQueue = null;
			while(true) 
			{
                @SuppressWarnings("unchecked")
				IndexedItem next = (IndexedItem)iterator.getNext();
                // No bucket had equal or lower priority, so a new bucket is appended and tail
                // moves to it.
                if(next == head) 
                {
                    msgQueue = new LinkedQueue();
                    IndexedItem newNode = new IndexedItem(this, msgQueue, priority);
                    newNode.setNext(head);
                    tail.setNext(newNode);
                    tail = newNode;
                    break;
                }
                if(priority == next.getValue()) 
	            {
	            	msgQueue = (TaskQueue)next.getValue2();
	                break;
	            }
	            else if(priority > next.getValue()) 
	            {
	                // The new bucket goes before the first lower-priority bucket. tail is
	                // unchanged because next is not the sentinel.
	                msgQueue = new LinkedQueue();
	                IndexedItem newNode = new IndexedItem(this, msgQueue, priority);
                    iterator.setNext(newNode);
                    newNode.setNext(next);                  
                    break;
	            }
	            else 
	            {
	                iterator = next;
	            }
			}

			msgQueue.offer(message);
            // This wakes one thread waiting on lock.
            lock.notify();
        }
    }   

	/*
     * Retrieves and removes the object at the head of this queue.
     */
	@Override
	public Object poll() 
	{
		synchronized(lock)
		{
			// The head bucket holds the highest-priority messages.
			TaskQueue msgQueue = (TaskQueue)super.peek();
			Object message = msgQueue.poll();
			
			if(msgQueue.isEmpty()) 
			{
				// Drained buckets are unlinked, so every bucket left in the list holds at least
				// one message, which peek relies on.
				super.poll();				
			}

			return message;
		}	 
	}


	/*
     * Retrieves the object at the head of this queue without removing it.
     */
	@Override
	public Object peek() 
	{
		synchronized(lock)
		{
			TaskQueue msgQueue = (TaskQueue)super.peek();
			return msgQueue.peek();
		}	 
	}
}
