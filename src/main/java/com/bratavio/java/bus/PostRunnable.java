/*
 * Runnable that SubscriberRegistry.post hands to the background handler. Its run logs the event id
 * and calls the registry's dispatch, discarding the returned status.
 */
package com.bratavio.java.bus;

import com.bratavio.lib.logging.LogHelper;

class PostRunnable implements Runnable {

	final SubscriberRegistry registry;
	final int eventId;
	final Object event;

	PostRunnable(SubscriberRegistry registry, int eventId, Object event) {
	    this.registry = registry;
	    this.eventId = eventId;
	    this.event = event;
    }
  
    @Override
    public void run() {
	    LogHelper.log("QH_NOTIFIER", 3, "Notifying event from background thread, event=" + eventId);
	    registry.dispatch(this.eventId, this.event);
    }

}
