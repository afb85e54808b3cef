/*
 * Eagerly created EventBus singleton, reachable only through getInstance.
 */
package com.bratavio.java.bus;

public class SchedulerHolder extends EventBus
{
  private static final SchedulerHolder instance = new SchedulerHolder();

  public static final SchedulerHolder getInstance()
  {
    return instance;
  }

  private SchedulerHolder()
  {
  }
}
