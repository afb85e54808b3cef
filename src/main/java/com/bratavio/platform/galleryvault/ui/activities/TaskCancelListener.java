/*
 * Cancels an ImportMediaTask2 when a dialog is cancelled. It calls cancel(true) on the second
 * constructor argument, so that task's worker thread may be interrupted.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.content.DialogInterface;

/**
 * Ties a dialog's cancel action to stopping a ImportMediaTask2.
 */
class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final ImportMediaTask2 activityTask;

    final ImportMediaTask2 cancelTask;

    TaskCancelListener(ImportMediaTask2 task, ImportMediaTask2 thisTask)
    {
        this.activityTask = task;
        this.cancelTask = thisTask;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        cancelTask.cancel(true);
    }
}
