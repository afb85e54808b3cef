/*
 * Handles screen broadcasts. It updates ScreenStateMonitor.screenOn first, then posts 43 with null
 * data for screen off or 42 for screen on. Any other action is ignored.
 */
package com.bratavio.java.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.SCREEN_OFF"))
    {
      ScreenStateMonitor.getInstance().screenOn = false;
      ScreenStateMonitor.getInstance().post(43, null);
      return;
    }
    if (intent.getAction().equals("android.intent.action.SCREEN_ON"))
    {
      ScreenStateMonitor.getInstance().screenOn = true;
      ScreenStateMonitor.getInstance().post(42, null);
      return;
    }
  }
}
