/*
 * A Runnable that passes one stored event id and payload to RespawningAppsCard.processQhEvent when
 * run. Any Exception thrown there is caught and logged at level 5 with the event id, so the thread
 * running it never sees the error.
 */
package com.bratavio.platform.optimization.ui.cards;

import com.bratavio.lib.logging.LogHelper;

class QhEventTask implements Runnable {
    final RespawningAppsCard processor;
    final int eventId;
    final Object eventData;

    QhEventTask(RespawningAppsCard owner, int qhEventId, Object eventObject) {
        processor = owner;
        eventId = qhEventId;
        eventData = eventObject;
    }

    @Override
    public void run() {
        try {
            processor.processQhEvent(eventId, eventData);
        } catch (Exception e) {
            LogHelper.log("OPTIMIZATION", 5,
                    "RespawningAppsCard: Error processing qhEvent=" + eventId);
        }
    }
}
