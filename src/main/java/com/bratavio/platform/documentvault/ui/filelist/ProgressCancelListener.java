/*
 * Cancels the given AsyncTask, allowing interruption, when its dialog is cancelled;
 * FileBrowserFragment attaches one to each progress dialog it shows.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 *
 *         Listener to cancel operation when alert is canceled.
 *
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final AsyncTask task;
	final FileBrowserFragment fragment;

	ProgressCancelListener(final FileBrowserFragment fragment, final AsyncTask task) {
		this.fragment = fragment;
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
