package com.bratavio.lib.jobscheduler;

import android.content.ComponentName;

/**
 * A job for JobSchedulerCompat: the job type (also its JobScheduler id and GCM tag) and the
 * component that runs it, with the scheduling settings of JobSettings.
 */
public class JobRequest extends JobSettings
{
  public JobRequest(int type, ComponentName component)
  {
    super(type, component);
  }
}
