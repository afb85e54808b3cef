/*
 * Lazily created singleton registry that tracks whether the screen is on and passes screen changes
 * to its subscribers. Registering with no receiver attached registers a ScreenStateReceiver for
 * the screen-on and screen-off broadcasts on the application context. Removing the last subscriber
 * unregisters it. The receiver writes screenOn and posts the events.
 */
package com.bratavio.java.bus;

import android.content.IntentFilter;

import com.bratavio.platform.ApplicationManager;

public class ScreenStateMonitor extends SubscriberRegistry
{
  private static ScreenStateMonitor instance = null;
  /**
   * Starts true before any broadcast arrives. It is package-visible so that ScreenStateReceiver
   * can write it.
   */
  boolean screenOn = true;
  private ScreenStateReceiver receiver = null;

  public static final synchronized ScreenStateMonitor getInstance()
  {
    if (instance == null)
      instance = new ScreenStateMonitor();
    return instance;
  }

  private ScreenStateMonitor()
  {
  }

  @Override
  public void register(Handler2 handler, int priority)
  {
    synchronized (this)
    {
      // The screen receiver is registered only while there are subscribers.
      if (this.receiver == null)
      {
        this.receiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        ApplicationManager.getInstance().getContext().registerReceiver(this.receiver, filter);
      }
      super.register(handler, priority);
      return;
    }
  }

  @Override
  public void unregister(Handler2 handler, int priority)
  {
    synchronized (this)
    {
      super.unregister(handler, priority);
      // Once no subscribers remain, the receiver is detached and nulled, so the next register
      // attaches a fresh one.
      if (size() <= 0 && this.receiver != null)
      {
        ApplicationManager.getInstance().getContext().unregisterReceiver(this.receiver);
        this.receiver = null;
      }
      return;
    }
  }

  public boolean isScreenOn()
  {
    return this.screenOn;
  }
}
