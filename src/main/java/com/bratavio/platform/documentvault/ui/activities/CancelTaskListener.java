/*
 * Cancels the import task held in progressTask, passing true to cancel, when the dialog this
 * listener is registered on is cancelled.
 */
package com.bratavio.platform.documentvault.ui.activities;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    final ImportFileTask asyncTask;
    final ImportFileTask progressTask;

    CancelTaskListener(ImportFileTask importFileTask, ImportFileTask importFileTask2) {
        this.asyncTask = importFileTask;
        this.progressTask = importFileTask2;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.progressTask.cancel(true);
    }
}
