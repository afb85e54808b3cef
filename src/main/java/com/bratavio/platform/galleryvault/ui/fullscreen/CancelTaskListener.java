/*
 * Cancels the supplied AsyncTask when the dialog it is attached to is cancelled.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.DialogInterface;
import android.os.AsyncTask;

class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final VaultGalleryFragment	fragment;
	final AsyncTask task;

	CancelTaskListener(VaultGalleryFragment fragment, AsyncTask task)
	{
		this.fragment = fragment;
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Passing true lets a running doInBackground be interrupted.
		task.cancel(true);
	}
}
