package com.bratavio.platform.galleryvault.ui.activities;

import android.content.DialogInterface;

/**
 * Ties a dialog's cancel action to stopping a BatchImportTask.
 */
class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final BatchImportTask activityTask;

    final BatchImportTask cancelTask;

    TaskCancelListener(BatchImportTask task, BatchImportTask thisTask)
    {
        this.activityTask = task;
        this.cancelTask = thisTask;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // Passing true allows the running thread to be interrupted.
        cancelTask.cancel(true);
    }
}
