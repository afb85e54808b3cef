/*
 * Runnable that hands an event id and its data to OptimizeNowCard.processEvent. Any Exception
 * thrown there is caught and logged as a warning with the event id, so it does not reach the
 * thread that runs the task.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

class OptimizeNowEventTask implements Runnable {

  final OptimizeNowCard target;
  final int eventId;
  final Object eventData;

  OptimizeNowEventTask(OptimizeNowCard target, int eventId, Object eventData) {
    this.target = target;
    this.eventId = eventId;
    this.eventData = eventData;
  }

  @Override
  public void run() {
    try {
      target.processEvent(eventId, eventData);
    } catch (Exception e) {
      LogHelper.log("OPTIMIZATION",
          Log.WARN,
          "OptimizeNowCard: Error processing qhEvent=" + eventId);
    }
  }

}
