/*
 * Dialog cancel listener that cancels its AddImagesToVaultTask2 with interruption; only the second
 * constructor argument is kept and used.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener{
    final AddImagesToVaultTask2 task;

    ProgressCancelListener(AddImagesToVaultTask2 addImagesToVaultTask2, AddImagesToVaultTask2 task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
