package com.bratavio.platform.storage.backend.Observers;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.MessageHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This observer is used to detect newly added photos and an event is notified on further change.
 */

public class PhotoContentObserver extends ContentObserver {
    /**
     * Non-null only while registered with the content resolver. Register and unregister check it
     * to avoid doing either twice.
     */
    private static PhotoContentObserver instance = null;
    private TimerTask resetTask;

    /*Tracks if a new add or update is triggered.*/
    volatile boolean changePending = false;


    private PhotoContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Older callback is routed here with a null Uri so both paths share the same handling.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogHelper.log("GENERAL", 1, "ExternalPhotoContentObserver onChange "+changePending);
        /*Check for new changes only if a new change is already not handled. */
        if (!changePending) {
            LogHelper.log("GENERAL", 1, "ExternalPhotoContentObserver onChange ");
            // Only the first change notifies. Later changes are ignored until PhotoResetTask
            // clears changePending after 30 seconds.
            ApplicationManager.getInstance().notifyEvent(40, null, 94);
            /*Start a timer and set changePending to true.*/
            changePending = true;
            resetTask = new PhotoResetTask(this);
            // Each accepted change starts its own one-shot Timer.
            new java.util.Timer().schedule(resetTask, 30000L);
        }
    }

    /*Call this method to start watching for new photos, either by a scheduled job or by a registered observer.*/
    public static void schedule() {
        // Content-trigger jobs need Android N or newer, so older versions register a live observer
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerObserver();
        } else {
            LogHelper.log("GENERAL", 1, "PhotoContentObserver : scheduling job");
            // If the job cannot be scheduled, falling back to the observer keeps changes detected.
            if (!scheduleJob(ApplicationManager.getInstance().getContext())) {
                LogHelper.log("GENERAL", 1, "PhotoContentObserver : scheduling job failed");
                //Fall back to registering the observer directly
                registerObserver();
            }
        }

    }

    private static void registerObserver() {
        if (instance == null) {

            LogHelper.log("GENERAL", 1, "PhotoContentObserver : addAddPhotoObserver enters ");
            instance = new PhotoContentObserver(new MessageHandler());
            ApplicationManager.getInstance().getContext().
                    getContentResolver().
                    registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, instance);
        }
    }

    /**
     * Schedules a job that is triggered by changes to external images.
     */

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean scheduleJob(final Context context) {
        // ID 826 must match StorageJobDispatcher and cancelJob so the same job is handled and
        // cancelled.
        JobRequest request = new JobRequest(826, new ComponentName(context, StorageJobSchedulerService.class));
        request.setDataUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        request.setKeepAwake(true);
        request.setLastRun(30000L);
        return JobSchedulerCompat.scheduleTriggerContentJob(context, request);
    }

    private static void cancelJob(Context context) {
        // Same ID and component as scheduleJob, so this cancels that job.
        JobRequest request = new JobRequest(826, new ComponentName(context, StorageJobSchedulerService.class));
        JobSchedulerCompat.cancelJob(context, request, null);
    }


    /*Call this method to cancel the scheduled job and unregister the observer.*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void unschedule() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            unregisterObserver();
        } else {
            cancelJob(ApplicationManager.getInstance().getContext());
            // Also runs on N and newer, because a failed scheduleJob may have registered the
            // observer.
            unregisterObserver();
        }
    }

    private static void unregisterObserver() {
        if (instance != null) {

            LogHelper.log("GENERAL", 1, "PhotoContentObserver : removePhotoObserver enters ");
            ApplicationManager.getInstance().getContext().getContentResolver().unregisterContentObserver(instance);
            // Clearing the instance lets a later schedule() register again.
            instance = null;
        }
    }

}
