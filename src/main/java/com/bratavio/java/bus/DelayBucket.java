/*
 * A Vector of subscription entries for one delay. It owns a TimerHelper created with that delay,
 * and stopTimer cancels its alarm when the bucket is discarded. contains tests equality in both
 * directions, so a probe matches a stored element if either object's equals accepts the other.
 */
package com.bratavio.java.bus;

import com.bratavio.platform.utils.TimerHelper;

import java.util.Vector;

class DelayBucket extends Vector
{
  private TimerHelper timer;

  DelayBucket(long delayMillis)
  {
    this.timer = new TimerHelper(delayMillis);
  }

  final void stopTimer()
  {
    this.timer.cancelAlarm();
  }

  @Override
  public boolean contains(Object object)
  {
    boolean bool = false;
    if (object != null)
    {
      for (int i = 0; i < this.elementCount; i++)
      {
        // The reverse check lets a probe of another type, such as a Handler2, match a stored
        // element whose equals accepts it.
        if ((this.elementData[i].equals(object)) || (object.equals(this.elementData[i])))
          return true;
      }
      return bool;
    }
    for (int j = 0; j < this.elementCount; j++)
    {
      if (this.elementData[j] == null)
      {
        bool = true;
        break;
      }
    }
    return bool;
  }
}
