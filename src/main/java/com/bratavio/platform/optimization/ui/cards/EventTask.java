/*
 * Runnable that holds an event id and its data and hands both to OptimizeNowFragment.processEvent
 * when it runs.
 */
package com.bratavio.platform.optimization.ui.cards;

class EventTask implements Runnable {

  final OptimizeNowFragment target;
  final int eventId;
  final Object eventData;

  EventTask(OptimizeNowFragment target, int eventId, Object eventData) {
    this.target = target;
    this.eventId = eventId;
    this.eventData = eventData;
  }

  @Override
  public void run() {
    target.processEvent(eventId, eventData);
  }

}
