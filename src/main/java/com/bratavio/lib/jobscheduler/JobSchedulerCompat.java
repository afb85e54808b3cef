/*
 * Schedules and cancels background jobs described by a JobSettings, choosing the backend by API
 * level. On API 21 and up it builds a JobInfo and hands it to the system JobScheduler. Below 21 it
 * builds a GCM OneoffTask or PeriodicTask, but only when Google Play services is available and at
 * least the version PlayServicesUtil requires. Each schedule method first validates the settings
 * and the boot permission, throwing on bad input, then returns true only when a backend accepted
 * the job. The job id from getType doubles as the GCM tag, so cancelJob can find a task by the
 * same value later.
 */
package com.bratavio.lib.jobscheduler;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

public class JobSchedulerCompat
{

   /**
    * Below API 21 the three type constants are 2, 0 and 1; from 21 on they are 0, 1 and 2, so the
    * values stay distinct on either level.
    */
   public static final int platformJobType = ( Build.VERSION.SDK_INT >= 21
                                               ? 0
                                               : 2 );
   public static final int jobSchedulerType = ( Build.VERSION.SDK_INT >= 21
                                                ? 1
                                                : 0 );
   public static final int gcmTaskType = ( Build.VERSION.SDK_INT < 21
                                           ? 1
                                           : 2 );
   /**
    * Uppercase aliases of the two fields above, holding the same API-dependent values fixed at
    * class load.
    */
   public static final int PLATFORM_JOB_TYPE = platformJobType;
   public static final int JOB_SCHEDULER_TYPE = jobSchedulerType;

   /**
    * Values for setPriority, which is passed on as the required network type (JobInfo values).
    * DEFAULT_PRIORITY (-1) leaves the network requirement unset.
    */
   public static final int DEFAULT_PRIORITY = -1;
   public static final int NETWORK_TYPE_NONE = JobInfo.NETWORK_TYPE_NONE;
   public static final int NETWORK_TYPE_ANY = JobInfo.NETWORK_TYPE_ANY;
   public static final int NETWORK_TYPE_UNMETERED = JobInfo.NETWORK_TYPE_UNMETERED;

   /**
    * Schedules a one-shot job and returns true if GCM or JobScheduler took it. It returns false if
    * Play services is missing or too old, the service class cannot be loaded, or JobScheduler
    * rejects the job. getDelay is the minimum latency in milliseconds and must be above zero; a
    * getDeadline of -1 means no deadline. Invalid settings throw IllegalArgumentException, and a
    * persisted job without boot permission throws SecurityException, before anything is scheduled.
    */
   public static boolean scheduleJob(Context context, JobSettings task)
   {
      Log.d( "JS", "Scheduling job with Id : " + task.getType() );
      // Checked before the API split, since both the JobInfo builder and the GCM class lookup need
      // the component.
      if ( task.getComponent() == null )
      {
         Log.e( "JS", "Empty service for job : " + task.getBackoff() );
         throw new IllegalArgumentException( "Empty service for job" );
      }

      if ( 0 >= task.getDelay() )
      {
         Log.e( "JS", "Invalid Min Latency for job : " + task.getDelay() );
         throw new IllegalArgumentException( "Invalid Min Latency for job" );
      }
      // Runs before the backend split, so the permission rule applies on every API level.
      checkBootPermission( context, task );

      boolean usedJobScheduler = false;
      // Below API 21 the extras are never read, so the PersistableBundle check is made only on the
      // JobScheduler path.
      if ( Build.VERSION.SDK_INT < 21 )
      {
         Log.d( "JS", "Scheduling job on below lollipop" );

         // GCM execution windows are in seconds; without a deadline the window ends one day after the start
         long START_TIME_SECONDS = Math.abs( task.getDelay() / 1000 );
         // Example: a delay of 5000 ms and a deadline of -1 give a window of 5 to 86405 s. A delay
         // of 1500 ms truncates to 1 s, and a delay under 1000 ms passes the earlier check yet
         // starts at 0 s.
         long END_TIME_SECONDS = -1 == task.getDeadline()
                                 ? START_TIME_SECONDS + ( 24 * 60 * 60 )
                                 : Math.abs( task.getDeadline() / 1000 );

         // Compared in whole seconds after truncation, so a delay of 5000 with a deadline of 3000
         // throws here, while a deadline of 5400 becomes 5 and passes.
         if ( END_TIME_SECONDS < START_TIME_SECONDS )
         {
            Log.e( "JS", "Invalid Max Latency for job. It should be greater than Min Latency : " + task.getDeadline() );
            throw new IllegalArgumentException( "Invalid Max Latency for job. It should be greater than Min Latency." );
         }

         Log.d( "JS", "Scheduling job with Start Delay : " + START_TIME_SECONDS + " : End Delay : " + END_TIME_SECONDS );
         // Unavailable Play services ends with false and creates no GCM task.
         if ( !PlayServicesUtil.isGooglePlayServicesAvailable( context ) )
         {
            Log.e( "JS", "Google play service is not available so setting job using alarm : " + task.getType() );
            usedJobScheduler = false;
         }
         else if ( isPlayServicesSupported( context ) )
         {
            Log.d( "JS", "Google play service is available so scheduling job" );
            Class<?> service;
            try
            {
               // GCM needs the service Class, so the component's class name is loaded by
               // reflection; a failure returns false rather than throwing.
               service = Class.forName( task.getComponent().getClassName() );
            }
            catch ( ClassNotFoundException ex )
            {
               Log.e( "JS", "Error while scheduling job : Service not found", ex );
               return false;
            }

            OneoffTask.Builder oneoffTaskBuilder = new OneoffTask.Builder();

            oneoffTaskBuilder.setService( service );
            // The job id becomes the tag; cancelJob rebuilds the same string to cancel this task.
            oneoffTaskBuilder.setTag( String.valueOf( task.getType() ) );
            //noinspection ResourceType
            oneoffTaskBuilder.setExecutionWindow( START_TIME_SECONDS, END_TIME_SECONDS );
            // isEnabled maps to the charging requirement and isAutoRetry to persistence, the same
            // mapping the JobScheduler branch uses.
            oneoffTaskBuilder.setRequiresCharging( task.isEnabled() );
            oneoffTaskBuilder.setPersisted( task.isAutoRetry() );
            if ( -1 != task.getPriority() )
            {
               oneoffTaskBuilder.setRequiredNetwork( task.getPriority() );
            }
            OneoffTask myqu = oneoffTaskBuilder.build();
            GcmNetworkManager.getInstance( context ).schedule( myqu );
            usedJobScheduler = true;
         }
         else
         {
            Log.e( "JS", "Google play service is not supported so setting job using alarm : " + task.getType() );
         }
      }
      else
      {
         Log.d( "JS", "Scheduling job on lollipop" );

         // Here both values stay in milliseconds, so a delay of 5000 with a deadline of 3000
         // throws, while an equal deadline is allowed.
         if ( -1 != task.getDeadline() && task.getDeadline() < task.getDelay() )
         {
            Log.e( "JS", "Invalid Max Latency for job. It should be greater than Min Latency : " + task.getDeadline() );
            throw new IllegalArgumentException( "Invalid Max Latency for job. It should be greater than Min Latency." );
         }

         // JobInfo accepts only a PersistableBundle, so the type is checked before building, which
         // keeps the cast further down from failing.
         if ( task.getExtras() != null && ! ( task.getExtras() instanceof PersistableBundle ) )
         {
            Log.e( "JS", "Invalid extra bundle for job" );
            throw new IllegalArgumentException( "Invalid extra bundle for job : Required PersistableBundle" );
         }

         Log.d( "JS", "Scheduling job with Start latency : " + task.getDelay() + " : End latency : " + task.getDeadline() );
         JobInfo.Builder builder = new JobInfo.Builder( task.getType(), task.getComponent() );
         // isPersistent maps to the device-idle requirement, which the GCM path does not set.
         builder.setRequiresDeviceIdle( task.isPersistent() );
         builder.setRequiresCharging( task.isEnabled() );
         builder.setPersisted( task.isAutoRetry() );
         builder.setMinimumLatency( task.getDelay() );

         if ( -1 != task.getDeadline() )
         {
            builder.setOverrideDeadline( task.getDeadline() );
         }

         if ( -1 != task.getPriority() )
         {
            builder.setRequiredNetworkType( task.getPriority() );
         }

         if ( task.getExtras() != null )
         {
            builder.setExtras( (PersistableBundle) task.getExtras() );
         }

         JobInfo myJob = builder.build();

         JobScheduler tm = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
         int resultCode = tm.schedule( myJob );

         // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so this comparison is true
         // only on success.
         if ( JobScheduler.RESULT_SUCCESS <= resultCode )
         {
            Log.d( "JS", "Successfully scheduled job" );
            usedJobScheduler = true;
         }
         else
         {
            Log.e( "JS", "Failed to schedule job so using alarm manager : " + task.getType() );
            usedJobScheduler = false;
         }
      }
      return usedJobScheduler;
   }

   /**
    * Throws SecurityException when a persisted job (isAutoRetry) is requested but the app does not
    * hold RECEIVE_BOOT_COMPLETED, which jobs kept across a reboot need.
    */
   private static void checkBootPermission(Context context, JobSettings task)
   {
      if ( task.isAutoRetry() && PackageManager.PERMISSION_DENIED == context.getPackageManager()
                                                                            .checkPermission( Manifest.permission.RECEIVE_BOOT_COMPLETED, context.getPackageName() ) )
      {
         Log.e( "JS", "Boot permission is unavailable for job : " + task.getType() );
         throw new SecurityException( "To schedule persistence job permission : android.permission.RECEIVE_BOOT_COMPLETED is required" );
      }
   }

   /**
    * Schedules a repeating job whose period in milliseconds comes from getBackoff and must be
    * above zero. Otherwise it uses the same checks, field mapping and return meaning as
    * scheduleJob. getDelay and getDeadline are not used here.
    */
   public static boolean schedulePeriodicJob(Context context, JobSettings task)
   {
      Log.d( "JS", "Scheduling periodic job with Id : " + task.getType() );
      if ( task.getComponent() == null )
      {
         Log.e( "JS", "Empty service for job : " + task.getBackoff() );
         throw new IllegalArgumentException( "Empty service for job" );
      }

      if ( 0 >= task.getBackoff() )
      {
         Log.e( "JS", "Invalid periodic time : " + task.getBackoff() );
         throw new IllegalArgumentException( "Invalid periodic time" );
      }

      checkBootPermission( context, task );
      boolean usedJobScheduler;
      if ( Build.VERSION.SDK_INT < 21 )
      {
         Log.d( "JS", "Scheduling periodic job on below lollipop" );
         // Example: a getBackoff of 20000 gives 20 s and returns false below, while 60000 gives a
         // 60 s GCM period.
         long SCHEDULE_INTERVAL = Math.abs( task.getBackoff() / 1000 );
         if ( 30 > SCHEDULE_INTERVAL )
         {
            Log.e( "JS", "Scheduling period is less than 30 so using alarm : " + task.getType() );
            usedJobScheduler = false;
         }
         else if ( ! PlayServicesUtil.isGooglePlayServicesAvailable( context ) )
         {
            Log.e( "JS", "Google play service is not available" );
            usedJobScheduler = false;
         }
         else if ( isPlayServicesSupported( context ) )
         {
            Log.d( "JS", "Google play service is available so scheduling job" );
            Class<?> service;
            try
            {
               service = Class.forName( task.getComponent().getClassName() );
            }
            catch ( ClassNotFoundException ex )
            {
               Log.e( "JS", "Error while scheduling job : Service not found", ex );
               return false;
            }

            PeriodicTask.Builder builder = new PeriodicTask.Builder();

            builder.setService( service );
            builder.setPeriod( SCHEDULE_INTERVAL );
            builder.setTag( String.valueOf( task.getType() ) );
            builder.setPersisted( task.isAutoRetry() );
            builder.setRequiresCharging( task.isEnabled() );

            if ( -1 != task.getPriority() )
            {
               builder.setRequiredNetwork( task.getPriority() );
            }

            PeriodicTask myqu = builder.build();
            GcmNetworkManager.getInstance( context ).schedule( myqu );
            usedJobScheduler = true;
         }
         else
         {
            Log.e( "JS", "Google play service is not supported" );
            usedJobScheduler = false;
         }
      }
      else
      {
         Log.d( "JS", "Scheduling periodic job on lollipop" );

         if ( task.getExtras() != null && ! ( task.getExtras() instanceof PersistableBundle ) )
         {
            Log.e( "JS", "Invalid extra bundle for job" );
            throw new IllegalArgumentException( "Invalid extra bundle for job : Required PersistableBundle" );
         }

         JobInfo.Builder builder = new JobInfo.Builder( task.getType(), task.getComponent() );
         builder.setRequiresDeviceIdle( task.isPersistent() );
         builder.setRequiresCharging( task.isEnabled() );
         builder.setPersisted( task.isAutoRetry() );
         // The period goes to JobScheduler in milliseconds, unchanged; the 30 s floor applies only
         // to the GCM path.
         builder.setPeriodic( task.getBackoff() );

         if ( -1 != task.getPriority() )
         {
            builder.setRequiredNetworkType( task.getPriority() );
         }

         if ( task.getExtras() != null )
         {
            builder.setExtras( (PersistableBundle) task.getExtras() );
         }

         JobInfo myJob = builder.build();

         JobScheduler tm = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
         int resultCode = tm.schedule( myJob );

         if ( JobScheduler.RESULT_SUCCESS <= resultCode )
         {
            Log.d( "JS", "Successfully scheduled periodic job" );
            usedJobScheduler = true;
         }
         else
         {
            Log.e( "JS", "Failed to schedule job so using alarm manager" );
            usedJobScheduler = false;
         }
      }
      return usedJobScheduler;
   }

   /**
    * Cancels one job by its getType id. Below API 21 it goes through GCM, using the same tag
    * string and service class used at scheduling; otherwise it goes through JobScheduler. A null
    * task throws NullPointerException, and a service class that cannot be loaded is only logged.
    */
   public static void cancelJob(Context context, JobSettings task, PendingIntent pendingIntent)
   {
      if ( task == null )
      {
         Log.e( "JS", "Error while cancelling job : Empty job" );
         throw new NullPointerException( "Error while cancelling job : Empty job" );
      }

      Log.d( "JS", "Cancelling job : " + task.getType() );
      if ( Build.VERSION.SDK_INT < 21 )
      {
         try
         {
            Class<?> service = Class.forName( task.getComponent().getClassName() );
            GcmNetworkManager.getInstance( context ).cancelTask( String.valueOf( task.getType() ), service );
         }
         catch ( ClassNotFoundException ex )
         {
            Log.e( "JS", "Error while cancelling job : " + task.getType(), ex );
         }
      }
      else
      {
         JobScheduler tm = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
         tm.cancel( task.getType() );
      }
   }

   /**
    * From API 21 on, cancelAll removes every JobScheduler job of this app, not only those for this
    * task's service. Below 21 only the GCM tasks of the task's service class are cancelled. task
    * must be non-null on both paths.
    */
   public static void cancelAllJobs(Context context, JobSettings task)
   {
      if ( task == null )
      {
         Log.e( "JS", "Error while cancelling all job : Empty job" );
         throw new NullPointerException( "Error while cancelling all job : Empty job" );
      }

      if ( Build.VERSION.SDK_INT >= 21 )
      {
         JobScheduler tm = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
         tm.cancelAll();
      }
      else
      {
         try
         {
            Class<?> service = Class.forName( task.getComponent().getClassName() );
            GcmNetworkManager.getInstance( context ).cancelAllTasks( service );
         }
         catch ( ClassNotFoundException ex )
         {
            Log.e( "JS", "Error while cancelling job : " + task.getType(), ex );
         }
      }
   }

   /**
    * True when the installed Play services version code is at least
    * PlayServicesUtil.requiredVersionCode. Both schedule methods call it only after
    * isGooglePlayServicesAvailable succeeds.
    */
   public static boolean isPlayServicesSupported(Context context)
   {
      int services_code = PlayServicesUtil.getPlayServicesVersion( context );
      Log.d( "JS", "Google Play Service Manager : Version Code : " + services_code );
      return PlayServicesUtil.requiredVersionCode <= services_code;
   }

   /**
    * Schedules a job triggered by content changes at getDataUri. It has no API-level check, so
    * callers must run on API 24 or later. isKeepAwake chooses whether changes to descendant URIs
    * also trigger, and getExpiry and getLastRun, when not -1, set the maximum and update delays.
    * Unlike the other schedule methods it validates nothing and returns false only when
    * JobScheduler rejects the job.
    */
   @TargetApi ( Build.VERSION_CODES.N )
   public static boolean scheduleTriggerContentJob(Context context, JobSettings task)
   {
      JobInfo.Builder builder = new JobInfo.Builder( task.getType(), task.getComponent() );
      if ( task.isKeepAwake() )
      {
         builder.addTriggerContentUri(new JobInfo.TriggerContentUri(task.getDataUri(),JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
      }
      else
      {
         builder.addTriggerContentUri(new JobInfo.TriggerContentUri(task.getDataUri(),0));
      }

      if( -1 != task.getExpiry() )
      {
         builder.setTriggerContentMaxDelay( task.getExpiry() );
      }

      if( -1 != task.getLastRun() )
      {
         builder.setTriggerContentUpdateDelay( task.getLastRun() );
      }

      JobInfo myJob = builder.build();
      JobScheduler tm = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
      int resultCode = tm.schedule( myJob );

      // Starts true and is cleared only when schedule reports failure.
      boolean usedJobScheduler = true;
      if ( JobScheduler.RESULT_SUCCESS <= resultCode )
      {
         Log.d( "JS", "Successfully scheduled job : " + task.getType() );
      }
      else
      {
         Log.e( "JS", "Failed to schedule job so using alarm manager : " + task.getType() );
         usedJobScheduler = false;
      }
      return usedJobScheduler;
   }

}
