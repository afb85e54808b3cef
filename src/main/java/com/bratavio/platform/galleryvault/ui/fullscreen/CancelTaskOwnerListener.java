/*
 * Dialog cancel listener that calls cancel(true) on the AddImagesToVaultTask it was built with
 * whenever the dialog is cancelled.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.DialogInterface;

class CancelTaskOwnerListener implements DialogInterface.OnCancelListener
{
	final AddImagesToVaultTask	owner;
	final AddImagesToVaultTask task;

	CancelTaskOwnerListener(AddImagesToVaultTask owner, AddImagesToVaultTask task)
	{
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The owner reference is stored alongside but not used here.
		task.cancel(true);
	}
}
