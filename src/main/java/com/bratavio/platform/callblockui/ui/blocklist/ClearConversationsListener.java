/*
 * Handles the clear-conversations menu action on the blocked call details screen. When the
 * call-block dialog is not allowed, it only clears the permission state. When it is allowed and
 * the adapter has items, it deletes call and SMS history, then empties the adapter and sends an
 * analytics event. The history is deleted for the fragment's number or, if a contact uid is set,
 * for every phone number of that contact.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;

class ClearConversationsListener implements MenuActionHandler
{
	final BlockedCallDetailsFragment fragment;
	ClearConversationsListener(BlockedCallDetailsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem item)
	{
		LogHelper.log("CALL_BLOCKER", 1, "clear conversations clicked");
		boolean dialogAllowed = CallBlockManager.isCallBlockDialogAllowed();
		if(!dialogAllowed)
		{
			PermissionUtil.clearPermissionState();
		}
		else
		{
			// A null or empty adapter list deletes nothing and shows the no-logs toast instead.
			if(this.fragment.adapter.items != null && this.fragment.adapter.items.size() > 0)
			{	
				LogHelper.log("CALL_BLOCKER", 1, "FrgCBCallDetails clear all call+sms for number "+ this.fragment.number);
				// A blank uid means the entry is a bare number, not a contact. If the number is
				// also null, no history is deleted, but the list is still cleared below.
				if(StringUtils.isBlank(this.fragment.uid))
				{
					if(this.fragment.number != null)
					{
						CallBlockerSdk.deleteCallHistory(new String[] { this.fragment.number });
						CallBlockerSdk.deleteSms(this.fragment.number);
					}
				}
				else
				{
					// The contact's numbers are looked up at click time, and deletion only runs
					// when at least one number comes back.
					String[] numbers = ContactManager.getPhoneNumbers(ApplicationManager.getAppContext(), this.fragment.uid);
					if(numbers != null && numbers.length > 0 )
					{
						CallBlockerSdk.deleteCallHistory(numbers);
						CallBlockerSdk.deleteSmsHistory(numbers);
					}
				}
				
				this.fragment.adapter.items.clear();
				this.fragment.adapter.notifyDataSetChanged();

				String action = this.fragment.getString(StringRes.analytics_cb_menu_clear);
				Analytics.getInstance().sendEvent("Block Numbers", "Functionality", action, null);
			}
			else
			{
				UiUtils.makeToast(StringRes.msg_cd_no_logs_to_clear, Toast.LENGTH_SHORT);
			}
		}
	}
}
