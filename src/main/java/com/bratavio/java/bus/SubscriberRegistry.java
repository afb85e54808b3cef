/*
 * Keeps Subscription entries sorted by descending priority, with ties kept in arrival order. post
 * wraps the event in a PostRunnable for the background handler and returns 3 at once. dispatch
 * later walks a snapshot of the subscriptions and stops early when a handler returns 1 or 5. A
 * handler that throws is logged and skipped. The status returned is the result of the last handler
 * that returned normally, or 0 when there are no subscribers.
 */
package com.bratavio.java.bus;

import java.util.Vector;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.BackgroundHandler;

/**
 * Handlers in priority order, each at most once whatever its priority; dispatch runs from a
 * background runnable.
 */
public class SubscriberRegistry {
	
    /**
     * Sorted highest priority first.
     */
    private Vector<Subscription> subscriptions = new Vector<Subscription>();

    public SubscriberRegistry() {
        super();
    }
    
    
    public void register(Handler2 observer, int priority) {
        // A handler already present under any priority is ignored, so registering it again cannot
        // change its priority.
        if (isRegistered(observer, priority) == true) {
            return;
        }
        Subscription subscription = new Subscription(this, observer, priority);
        int observerCount = this.subscriptions.size();
        // Example: with priorities [10, 5, 5], a new 5 is not greater than either 5 and goes to
        // the end, while a new 7 is inserted at index 1 before the first 5.
        for (int localIndex = 0; localIndex < observerCount; localIndex++) {
            Subscription entry = this.subscriptions.elementAt(localIndex);
            if (priority > entry.getPriority()) {
                this.subscriptions.insertElementAt(subscription, localIndex);
                return;
            }
        }
        // Reached when the list is empty or no entry has a lower priority.
        this.subscriptions.addElement(subscription);
    }
    
    public void unregister(Handler2 observer, int priority) {
        int observerCount = this.subscriptions.size();
        // Removes the first entry with a matching handler, ignoring the priority.
        for (int localIndex = 0; localIndex < observerCount; localIndex++) {
            Subscription entry = this.subscriptions.elementAt(localIndex);
            if (entry.getHandler().equals(observer) == true) {
                this.subscriptions.removeElementAt(localIndex);
                // Returning right after the removal keeps the loop from reading past the shortened
                // list with the old count.
                return;
            }
        }
    }
    
    public int post(int eventId, Object note) {
		// The 3 returned says nothing of how handlers answer, since dispatch runs later on the
		// background handler.
		BackgroundHandler.newLooper().post(new PostRunnable(this, eventId, note));
		return 3;
	}

	int dispatch(int eventId, Object eventSourceObject) {
		// Stays 0 when no subscriber is registered.
		int eventDispatchStatus = 0;
        try {
            // A snapshot array, so registrations that change during handler calls do not disturb
            // this loop.
            Subscription[] registrationArray = this.subscriptions.toArray(new Subscription[0]);
            int length = registrationArray.length;
            if (length == 0) {
                return eventDispatchStatus;
            }
            for (int index = 0; index < length; index++) {
            	try {
            	    Handler2 handler = registrationArray[index].getHandler();
		    	    eventDispatchStatus = handler.handle(eventId, eventSourceObject);
            			
            		// if the respondent says that it has gobbled up the event (pun intended),
            		// we will quit sending the event to other targets.
            		if (eventDispatchStatus == 1) {
            			break;
            		}				        			
            			
            		if (eventDispatchStatus == 5) {
            			break;
            		}
	     			    			
            	} catch (Exception exception) {
		    	    // The status keeps the value from the previous handler that returned.
		    	    LogHelper.logWithTrace("QH_NOTIFIER", 5, "error in eventNotify(qhEvent, eventObject)", exception, true);
            		}
		    }
		    return eventDispatchStatus;
		} catch (Exception exception) {
		    // Covers failures outside the per-handler block, such as building the snapshot.
		    LogHelper.logWithTrace("QH_NOTIFIER", 5, "error 2 in eventNotify(qhEvent, eventObject)", exception, true);
		    return eventDispatchStatus;
		}		
		
	}	
	
    /**
     * The priority argument is not used; the check compares the handler by equals against each
     * entry.
     */
    private boolean isRegistered(Handler2 observer, int priority) {
        boolean isDup = false;
        for (int dupIndex = 0; dupIndex < this.subscriptions.size(); dupIndex++) {
            Subscription entry = this.subscriptions.elementAt(dupIndex);
            if (observer.equals(entry.getHandler()) == true) {
                isDup = true;
                break;
            }
        }
        return isDup;
    }
    
    public int size() {
        return this.subscriptions.size();
    }
    
}
