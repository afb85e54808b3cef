/*
 * Handles a confirmation dialog for the gallery owner. The positive button replaces any task held
 * in owner.shareTask with a new DeleteVaultMediaTask and starts it, and the negative button only
 * returns false.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Starts the vault media task when the dialog's positive button is clicked.
 */
 class ActionModeListener implements ButtonListener {

    final VaultGalleryFragment owner;

    ActionModeListener(VaultGalleryFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialogInterface) {

        // Cancels the earlier task first, so owner.shareTask only ever refers to the newest task.
        if (owner.shareTask != null) {
            owner.shareTask.cancel(true);
            owner.shareTask = null;
        }
        owner.shareTask = new DeleteVaultMediaTask(owner);
        if (Build.VERSION.SDK_INT >= 11) {
            owner.shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            owner.shareTask.execute(new Void[0]);
        }

        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialogInterface) {

        return false;
    }
}
