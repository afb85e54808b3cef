package com.bratavio.platform.storage.backend.Observers;

import com.bratavio.platform.ApplicationManager;

/**
 * This class is used to redirect job schedule updates to the intended task.
 *
 */

public class StorageJobDispatcher {

    /**
     * Handles a started storage job and schedules the next one.
     *
     * @param jobId : ID of the job that needs to be handled.
     */
    public static void dispatchJob(int jobId) {
        switch (jobId) {
            // Must match the job ID used in PhotoContentObserver.scheduleJob and cancelJob.
            case 826:
                ApplicationManager.getInstance().notifyEvent(40, null, 94);
                // Schedules again so the next image change triggers another job.
                PhotoContentObserver.schedule();
                break;
            default:
                break;
        }
    }
}
