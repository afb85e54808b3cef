/*
 * Overwrites the device clipboard with an empty plain-text clip when run, but only on Honeycomb or
 * later.
 */
package com.bratavio.sdk.securedelete;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bratavio.lib.apps.util.DeviceInfo;

/**
 * delete clip board contents
 *
 */
class ClipboardClearer implements Runnable
{
	final Context context;
	final SystemDataWiper owner;

	ClipboardClearer(SystemDataWiper systemDataWiper, Context mainService)
	{
		owner = systemDataWiper;
		context = mainService;
	}

	@Override
	public void run()
	{

		// ClipData and ClipboardManager.setPrimaryClip exist only from Honeycomb on, so older
		// devices skip the wipe.
		if (DeviceInfo.isHoneycombOrLater()) 
		{

			ClipboardManager clipboard = (ClipboardManager) 
					context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", "");
			clipboard.setPrimaryClip(clip);


		}

	}
}
