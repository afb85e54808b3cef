/*
 * Carries one event id and its payload from EventBus.post to the background handler, where run
 * logs the id and dispatches it through the bus, discarding the returned status.
 */
package com.bratavio.java.bus;

import com.bratavio.lib.logging.LogHelper;

class BusPostRunnable implements Runnable {
    final EventBus bus;
    final int eventId;
    final Object event;

    BusPostRunnable(EventBus bus, int eventId, Object event) {
	    this.bus = bus;
	    this.eventId = eventId;
	    this.event = event;
    }
  
    @Override
    public void run() {
	    LogHelper.log("QH_NOTIFIER", 3, "Notifying event from background thread, event=" + eventId);
	    bus.dispatch(eventId, event);
    }

}
