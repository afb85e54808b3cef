package com.bratavio.platform.documentvault.ui.filelist;

import android.content.DialogInterface;

/**
 * Cancel Task Listener.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    /**
     * Task to be cancelled if user clickes cancel button.
     */
    final AddFilesToVaultTask task;
    final AddFilesToVaultTask owner;

    /**
     * Constructor
     * @param uaddFilesTask {@link AddFilesToVaultTask} object.
     */
	CancelListener(
			AddFilesToVaultTask outer,
			AddFilesToVaultTask uaddFilesTask) {
		owner = outer;
		task = uaddFilesTask;
	}

    @SuppressWarnings("javadoc")
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Passing true lets the running task thread be interrupted. The task itself decides how to
        // stop.
        task.cancel(true);
    }

}
