/*
 * Receives the loaded blocked SMS list and stores the result code and entries in CallBlockManager.
 * It then clears the fragment's pending delete-all flag and posts a SpamSmsUpdateRunnable to the
 * UI thread if the fragment still has an activity. Finally, it clears the fragment's
 * smsActionListener.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.app.Activity;

import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.sdk.callblock.BlockedListListener;

import java.util.ArrayList;

class SmsLoadCallback implements BlockedListListener
{
	final ContactSmsFragment fragment;

	SmsLoadCallback(ContactSmsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onListLoaded(int resultCode, ArrayList<SmsContent> resultList)
	{
		CallBlockManager.setCardState(resultCode);
		// The shared entries are replaced, not merged, and a null resultList would make addAll
		// throw.
		CallBlockManager.entries.clear();
		CallBlockManager.entries.addAll(resultList);
		this.fragment.deleteAllPending = false;
		Activity activity = this.fragment.getActivity();
		if(activity != null)
		{
			activity.runOnUiThread(new SpamSmsUpdateRunnable(this, resultCode, resultList));
		}
		this.fragment.smsActionListener = null;
	}
}
