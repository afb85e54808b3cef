/*
 * Holds the settings of one scheduled job as mutable fields behind plain getters and setters. No
 * method checks, derives or clamps a value, so callers own every range rule. The two-argument
 * constructor fixes type and component, which have no setters; all other settings are applied
 * afterwards through the setters. No field is synchronized.
 */
package com.bratavio.lib.jobscheduler;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.BaseBundle;

public class JobSettings
{
  /**
   * The flag defaults are enabled false, persistent false and autoRetry true. They hold until a
   * setter changes them.
   */
  private boolean enabled = false;
  private ComponentName component;
  private int type;
  private boolean persistent = false;
  private boolean autoRetry = true;
  /**
   * expiry, lastRun, priority, delay, deadline and backoff all start at -1. The getters return -1
   * until the matching setter runs, so readers must treat -1 as a value no setter has replaced.
   */
  private long expiry = -1L;
  private long lastRun = -1L;
  private int priority = -1;
  private long delay = -1L;
  private long deadline = -1L;
  private long backoff = -1L;
  private Uri dataUri;
  private BaseBundle extras;
  private int flags;
  private long startTime;
  private PendingIntent pendingIntent;
  private boolean keepAwake;

  /**
   * Leaves type at 0 and component null. Neither can be assigned later, because neither field has
   * a setter.
   */
  @Deprecated
  public JobSettings()
  {
  }

  /**
   * Stores the component reference exactly as given, without any null check.
   */
  public JobSettings(int type, ComponentName component)
  {
    this.type = type;
    this.component = component;
  }

  public int getType()
  {
    return this.type;
  }

  public BaseBundle getExtras()
  {
    return this.extras;
  }

  public ComponentName getComponent()
  {
    return this.component;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isPersistent()
  {
    return this.persistent;
  }

  public void setPersistent(boolean persistent)
  {
    this.persistent = persistent;
  }

  public int getPriority()
  {
    return this.priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public long getDelay()
  {
    return this.delay;
  }

  /**
   * Any long is accepted here and in the other numeric setters, including negatives other than -1.
   */
  public void setDelay(long delay)
  {
    this.delay = delay;
  }

  public long getDeadline()
  {
    return this.deadline;
  }

  public void setDeadline(long deadline)
  {
    this.deadline = deadline;
  }

  public boolean isAutoRetry()
  {
    return this.autoRetry;
  }

  public void setAutoRetry(boolean autoRetry)
  {
    this.autoRetry = autoRetry;
  }

  public long getBackoff()
  {
    return this.backoff;
  }

  public void setBackoff(long backoff)
  {
    this.backoff = backoff;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public void setPendingIntent(PendingIntent pendingIntent)
  {
    this.pendingIntent = pendingIntent;
  }

  public Uri getDataUri()
  {
    return this.dataUri;
  }

  public void setDataUri(Uri dataUri)
  {
    this.dataUri = dataUri;
  }

  public boolean isKeepAwake()
  {
    return this.keepAwake;
  }

  public void setKeepAwake(boolean keepAwake)
  {
    this.keepAwake = keepAwake;
  }

  public long getExpiry()
  {
    return this.expiry;
  }

  public void setExpiry(long expiry)
  {
    this.expiry = expiry;
  }

  public long getLastRun()
  {
    return this.lastRun;
  }

  public void setLastRun(long lastRun)
  {
    this.lastRun = lastRun;
  }
}
