/*
 * Holds a Handler2 and its priority with the EventBus it belongs to. All three are set only in the
 * constructor.
 */
package com.bratavio.java.bus;

class Registration
{
  final EventBus owner;
  private Handler2 handler;
  private int priority;

  public Registration(EventBus owner, Handler2 handler, int priority)
  {
    this.owner = owner;
    this.handler = handler;
    this.priority = priority;
  }

  public Handler2 getHandler()
  {
    return this.handler;
  }

  public int getPriority()
  {
    return this.priority;
  }
}
