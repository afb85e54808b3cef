package com.bratavio.lib.jobscheduler;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.BaseBundle;

/**
 * Mutable holder of scheduling settings for one component. No setter checks its value and nothing
 * is synchronized, so callers keep the values consistent.
 */
public class JobSettings
{
  private boolean enabled = false;
  private ComponentName component;
  private int type;
  private boolean persistent = false;
  /**
   * Retry starts on, unlike enabled and persistent, which start off.
   */
  private boolean autoRetry = true;
  /**
   * A value of -1 marks expiry, last run, priority, delay, deadline and backoff as unset. Check
   * for it before using any of them as a time or interval.
   */
  private long expiry = -1L;
  private long lastRun = -1L;
  private int priority = -1;
  private long delay = -1L;
  private long deadline = -1L;
  private long backoff = -1L;
  private Uri dataUri;
  private BaseBundle extras;
  /**
   * Unlike the -1 fields, flags and startTime start at 0.
   */
  private int flags;
  private long startTime;
  private PendingIntent pendingIntent;
  private boolean keepAwake;

  /**
   * Leaves type at 0 and component null; the two-argument constructor sets both.
   */
  @Deprecated
  public JobSettings()
  {
  }

  public JobSettings(int paramInt, ComponentName paramComponentName)
  {
    this.type = paramInt;
    this.component = paramComponentName;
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

  public void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }

  public boolean isPersistent()
  {
    return this.persistent;
  }

  public void setPersistent(boolean paramBoolean)
  {
    this.persistent = paramBoolean;
  }

  public int getPriority()
  {
    return this.priority;
  }

  public void setPriority(int paramInt)
  {
    this.priority = paramInt;
  }

  public long getDelay()
  {
    return this.delay;
  }

  public void setDelay(long paramLong)
  {
    this.delay = paramLong;
  }

  public long getDeadline()
  {
    return this.deadline;
  }

  public void setDeadline(long paramLong)
  {
    this.deadline = paramLong;
  }

  public boolean isAutoRetry()
  {
    return this.autoRetry;
  }

  public void setAutoRetry(boolean paramBoolean)
  {
    this.autoRetry = paramBoolean;
  }

  public long getBackoff()
  {
    return this.backoff;
  }

  public void setBackoff(long paramLong)
  {
    this.backoff = paramLong;
  }

  public void setFlags(int paramInt)
  {
    this.flags = paramInt;
  }

  public void setStartTime(long paramLong)
  {
    this.startTime = paramLong;
  }

  public void setPendingIntent(PendingIntent paramPendingIntent)
  {
    this.pendingIntent = paramPendingIntent;
  }

  public Uri getDataUri()
  {
    return this.dataUri;
  }

  public void setDataUri(Uri paramUri)
  {
    this.dataUri = paramUri;
  }

  public boolean isKeepAwake()
  {
    return this.keepAwake;
  }

  public void setKeepAwake(boolean paramBoolean)
  {
    this.keepAwake = paramBoolean;
  }

  public long getExpiry()
  {
    return this.expiry;
  }

  public void setExpiry(long paramLong)
  {
    this.expiry = paramLong;
  }

  public long getLastRun()
  {
    return this.lastRun;
  }

  public void setLastRun(long paramLong)
  {
    this.lastRun = paramLong;
  }
}
