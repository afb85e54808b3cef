/*
 * Event callback; DelayedEventScheduler stops offering an event once handle returns 1.
 */
package com.bratavio.java.bus;

public abstract interface Handler2
{
  public abstract int handle(int event, Object data);
}
