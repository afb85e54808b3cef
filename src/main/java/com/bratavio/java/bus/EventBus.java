package com.bratavio.java.bus;

import java.util.Vector;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.BackgroundHandler;

/**
 * Handlers in priority order, each at most once whatever its priority; post delivers
 * asynchronously, postFromBackground on the caller's thread.
 */
public class EventBus {
	
    private Vector<Registration> handlers = new Vector<Registration>();

    public EventBus() {
        super();
    }
    
    
    public void register(Handler2 observer, int priority) {
        // A handler already present under any priority is ignored, so registering it again cannot
        // change its priority.
        if (isRegistered(observer, priority) == true) {
            return;
        }
        Registration subscription = new Registration(this, observer, priority);
        int observerCount = this.handlers.size();
        // Inserts before the first lower priority, so equal priorities keep registration order:
        // [5,3] plus 4 gives [5,4,3].
        for (int localIndex = 0; localIndex < observerCount; localIndex++) {
            Registration entry = this.handlers.elementAt(localIndex);
            if (priority > entry.getPriority()) {
                this.handlers.insertElementAt(subscription, localIndex);
                return;
            }
        }
        this.handlers.addElement(subscription);
    }
    
    public void unregister(Handler2 observer, int priority) {
        int observerCount = this.handlers.size();
        // Removes the first entry with a matching handler; the priority argument is not compared.
        for (int localIndex = 0; localIndex < observerCount; localIndex++) {
            Registration entry = this.handlers.elementAt(localIndex);
            if (entry.getHandler().equals(observer) == true) {
                this.handlers.removeElementAt(localIndex);
                return;
            }
        }
    }
    
    //
    // notification happens on the background thread.
    //
	public int post(int eventId, Object note) {
		BackgroundHandler.newLooper().post(new BusPostRunnable(this, eventId, note));
		// Returns 3 at once; the dispatch status is never passed back.
		return 3;
	}
    
    //
    // post from background thread only
    //
    public int postFromBackground(int eventId, Object eventSourceObject) {
	    LogHelper.log("QH_NOTIFIER", 3, "Notifying event from background thread, event=" + eventId);
        // Dispatches on the calling thread and returns the dispatch status.
        return dispatch(eventId, eventSourceObject);
    }

	int dispatch(int eventId, Object eventSourceObject) {
		int eventDispatchStatus = 3;
        try {
            // Works on a snapshot, so registering or unregistering during delivery does not affect
            // this pass.
            Registration[] registrationArray = this.handlers.toArray(new Registration[0]);
            int length = registrationArray.length;
            // No handlers gives 0; otherwise the result is the last status returned normally, or 3
            // if every handler threw.
            if (length == 0) {
                return 0;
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
            			
            		// Both 1 and 5 stop delivery; any other value lets later handlers run.
            		if (eventDispatchStatus == 5) {
            			break;
            		}
	     			    			
            	} catch (Exception exception) {
		    	    // A throwing handler is logged and skipped; the status keeps the previous
		    	    // handler's value.
		    	    LogHelper.logWithTrace("QH_NOTIFIER", 5, "error in eventNotify(qhEvent, eventObject)", exception, true);
            	}
            }
            return eventDispatchStatus;
   		} catch (Exception exception) {
		    LogHelper.logWithTrace("QH_NOTIFIER", 5, "error 2 in eventNotify(qhEvent, eventObject)", exception, true);
            return eventDispatchStatus;
       }		
		
	}	
	
    private boolean isRegistered(Handler2 observer, int priority) {
        boolean isDup = false;
        for (int dupIndex = 0; dupIndex < this.handlers.size(); dupIndex++) {
            Registration entry = this.handlers.elementAt(dupIndex);
            if (observer.equals(entry.getHandler()) == true) {
                isDup = true;
                break;
            }
        }
        return isDup;
    }
    
    public int size() {
        return this.handlers.size();
    }
    
}
