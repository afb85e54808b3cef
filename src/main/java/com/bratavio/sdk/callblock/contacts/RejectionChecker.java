/*
 * A Runnable that waits one second, then checks whether the call PhoneStateReceiver just saw ended
 * up as the latest stored call and, if so, reports it as rejected. Both numbers are normalized
 * together and must match ignoring case. A matching number is skipped if it is a contact, an
 * international number, a number in a call-blocking series, or one marked enabled or blocked in
 * the block list. Only when none of these apply is onCallRejected called on the registered
 * listener.
 */
package com.bratavio.sdk.callblock.contacts;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.MessageInfo;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.callblocker.series.BlockedCallStore;
import com.bratavio.sdk.callblocker.series.BlockedSeriesManager;
import com.bratavio.sdk.callblocker.series.CallBlockList;
import com.bratavio.sdk.callblocker.series.CountryLookup;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;

class RejectionChecker implements Runnable
{
	final PhoneStateReceiver	service;
	
	RejectionChecker(PhoneStateReceiver service)
	{
		this.service = service;
	}
	
	@Override
	public void run()
	{
		boolean isRejectedCall = true;
		try
		{
			// An interrupt only ends the wait early; checking still continues.
			Thread.sleep(1000);
		}
		catch (InterruptedException e1)
		{
		}
		
		MessageInfo lastMsg = BlockedCallStore.readLatestCallLogEntry();
		// A null or blank entry leaves nothing to compare, so no rejection is reported.
		if (lastMsg == null || StringUtils.isBlank(lastMsg.getBody()))
		{
			isRejectedCall = false;
		}
		
		if(isRejectedCall)
		{
			String[] forCompare = { PhoneStateReceiver.incomingNumber, lastMsg.getBody() };
			// Both numbers are normalized in one call so the same rules apply to each; index 0 is
			// the receiver's number and index 1 the stored one.
			forCompare = PhoneNumberUtils2.normalizeNumbers(forCompare);
			LogHelper.log("CALL_BLOCKER_SDK", 1,
					"Checking :" + forCompare[0] + ":" + forCompare[1]);
			// A mismatch means the newest entry belongs to another call.
			if(!forCompare[0].equalsIgnoreCase(forCompare[1]))
			{
				isRejectedCall = false;
			}
		}
		
		if (!isRejectedCall)
		{
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Checking - No Rejection:");
		}
		else
		{
			boolean isContactNumber = ContactManager.hasContact(CallBlockerSdk.getContext(),lastMsg.getBody());
			if (isContactNumber)
			{
				LogHelper.log("CALL_BLOCKER_SDK", 1, "Skip rejection: Contact Number ");
			}
			else
			{
				// Unlike the observer, each lookup here runs only when the earlier ones did not
				// match, so contacts are checked first.
				boolean isInternationalNumber = CountryLookup.isInternationalNumber(lastMsg.getBody());
				if (isInternationalNumber)
				{
					LogHelper.log("CALL_BLOCKER_SDK", 1, "Skip rejection: International Number ");
				}
				else
				{
					boolean isBlockSeriesNumber = false;
					
					SpamRule series = BlockedSeriesManager.matchSeries(lastMsg.getBody());
					if (series != null)
					{
						isBlockSeriesNumber = series.isCallBlock();
					}
					
					if (isBlockSeriesNumber)
					{
						LogHelper.log("CALL_BLOCKER_SDK", 1, "Skip rejection: Series Number ");
					}
					else
					{
						ListItem listItem = CallBlockList.findBlockEntry(lastMsg.getBody());
						boolean isBlockedListEnabled=false, isGloballyBlocked=false;
						if(listItem!=null)
						{
							isBlockedListEnabled = listItem.isEnabled();
							isGloballyBlocked = listItem.isBlocked();
						}
						
						LogHelper.log("CALL_BLOCKER_SDK", 1, "Check rejection: " +
								isBlockedListEnabled + ":" + isBlockSeriesNumber +":" + isContactNumber +
								":" + isInternationalNumber +":" + isGloballyBlocked);
						// Either flag counts as a listed number; with neither set the listener is
						// notified, and when no listener is registered the call is only logged.
						if (!isBlockedListEnabled && !isGloballyBlocked)
						{
							CallBlockListener listener = CallBlockerSdk.getListener();
							if(listener != null)
							{
								LogHelper.log("CALL_BLOCKER_SDK", 1, "Notify rejection:" +
										lastMsg.getBody());
								listener.onCallRejected(lastMsg.getBody());
							}
							else
							{
								LogHelper.log("CALL_BLOCKER_SDK", 1,
										"No Rejection caller");
							}
						}
						else
						{
							LogHelper.log("CALL_BLOCKER_SDK", 1,
									"Skip rejection: Black listed Number ");
						}
					}
				}
			}
		}
	}
}
