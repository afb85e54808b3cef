package com.bratavio.platform.utils;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Both buttons do the same thing: they call dismiss on the dialog and return false.
 */
public class NoOpCallback implements ButtonListener
{
	@Override
	public boolean onPositiveClick(DialogFragment dialog)
	{
		dialog.dismiss();
		return false;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog)
	{
		dialog.dismiss();
		return false;
	}
}
