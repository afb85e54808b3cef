/*
 * Reacts to call-log changes by reading the newest call entry and deciding whether it counts as a
 * rejection candidate. onChange stops early and pauses the checker when the SDK is not
 * initialized, and throttles bursts of changes using lastCheckTime and minInterval. queryLastCall
 * then supplies an entry only if it is not outgoing, the receiver's own timer gave it at most 40
 * seconds, and its logged duration is zero. That number is tested against contacts, the
 * international lookup, blocked series and the block list, and any match ends the handling.
 */
package com.bratavio.sdk.callblock.contacts;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog.Calls;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.MessageInfo;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.callblocker.series.BlockedSeriesManager;
import com.bratavio.sdk.callblocker.series.CallBlockList;
import com.bratavio.sdk.callblocker.series.CountryLookup;

class CallLogObserver extends ContentObserver
{
	private Uri		callLogUri = Calls.CONTENT_URI;
	/**
	 * Milliseconds that must pass since lastCheckTime before another change is examined.
	 */
	private long minInterval;
	private long lastCheckTime;
	/**
	 * Paused when a change arrives before the SDK is initialized, so it must be assigned before
	 * that path can run.
	 */
	CallObserver 	checker;

	private MessageInfo 	lastCall;
	private long 			currentTime;
	
	protected CallLogObserver()
	{
		// No Handler is given, so onChange is not posted to a looper and the one-second sleep
		// below holds whichever thread delivers it.
		super(null);
	}
	
	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		
		if(!CallBlockerSdk.isInitialized())
		{
			LogHelper.log("CALL_BLOCKER_SDK", 1,
					"Rejection service is not initialized...");
			checker.onPause();
			return;
		}
		
		currentTime = System.currentTimeMillis();
		LogHelper.log("CALL_BLOCKER_SDK", 1,
				"Check event for :" + currentTime + ":" + lastCheckTime + ":" + minInterval );
		
		// Example: with minInterval 2000, a change at 10500 after a check at 9000 gives 1500,
		// which is skipped; lastCheckTime is left as is, so the window still counts from the last
		// check that ran.
		if(currentTime - lastCheckTime <= minInterval)
		{
			LogHelper.log("CALL_BLOCKER_SDK", 1, "Call is not rejected ");
			return;
		}
		
		// Stamped before the query, so a failing or empty query still starts a new throttle
		// window.
		lastCheckTime = currentTime;
		
		MessageInfo lastMsg = queryLastCall();
		if(lastMsg == null)
			return;			
		
		boolean isContactNumber = ContactManager.hasContact(CallBlockerSdk.getContext()
				,lastMsg.getBody());
		boolean isInternationalNumber = CountryLookup.isInternationalNumber(lastMsg.getBody());
		
		boolean isBlockSeriesNumber = false;
		
		SpamRule series = BlockedSeriesManager.matchSeries(lastMsg.getBody());
		if (series != null)
		{
			isBlockSeriesNumber = series.isCallBlock();
		}
		
		ListItem listItem = CallBlockList.findBlockEntry(lastMsg.getBody());
		
		boolean isBlockedListEnabled=false, isGloballyBlocked=false;
		if(listItem!=null)
		{
			isBlockedListEnabled = listItem.isEnabled();
			isGloballyBlocked = listItem.isBlocked();
		}
		
		LogHelper.log("CALL_BLOCKER_SDK", 1, "Verify event:: " +
				isBlockedListEnabled + ":" + isBlockSeriesNumber +":" + isContactNumber + ":" + isInternationalNumber + ":" +isGloballyBlocked );
		
		// All five lookups run even when an earlier one already matched; any true flag ends
		// handling here.
		if(isBlockedListEnabled || isBlockSeriesNumber || isContactNumber ||
				isInternationalNumber || isGloballyBlocked)
		{
			LogHelper.log("CALL_BLOCKER_SDK", 1, 
					"Not valid rejection=  isBlockSeriesNumber=" + isBlockSeriesNumber + " isContactNumber=" + isContactNumber);
			return;
		}
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
		}
	}
	

	static final String	      	COL_TYPE = "type";
	static final String			COL_DURATION = "duration";
	private static final String	COL_ID = "_id";
	/**
	 * Sorting by _id ascending makes moveToLast land on the highest id, which is taken as the
	 * newest call.
	 */
	private static final String ID = BaseColumns._ID + " " + "ASC";
	private static final String	COL_NUMBER = "number";
	
	// Returns the newest call log entry if it is a short, unanswered, non-outgoing call
	private MessageInfo queryLastCall( )	
	{
		lastCall = null;
		
		Cursor cursor = null;
		try
		{
			// With no projection or selection every column of every row is returned; a thrown
			// exception is logged and leaves cursor null.
			cursor = CallBlockerSdk.getContext().getContentResolver().query
				(callLogUri, null, null, null, ID);				
		}
		catch(Exception ex)
		{
			LogHelper.log("CALL_BLOCKER_SDK", 5, ex.getMessage());
		}
		
		if (cursor == null) 
		{
			return null;
		}
		
		if (cursor.moveToLast()) 
		{
			try
			{
				String duration = cursor.getString(cursor.getColumnIndex(COL_DURATION));
				String msgid = cursor.getString(cursor.getColumnIndex(COL_ID));
				String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
				String number = cursor.getString(cursor.getColumnIndex(COL_NUMBER));
				LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Log: " +
						type + ":" + PhoneStateReceiver.callDurationSeconds + ":" + duration);
				
				boolean isNotOutGoingCall = true;
				// A non-numeric type or duration throws NumberFormatException, which the catch
				// below turns into a null result.
				if (Integer.parseInt(type) == Calls.OUTGOING_TYPE)
				{
					isNotOutGoingCall = false;
				}
				
				boolean isRealTimeCallLess = false;
				// Uses the receiver's measured seconds, not the logged duration: 40 passes, 41
				// does not.
				if (PhoneStateReceiver.callDurationSeconds <= 40)
				{
					isRealTimeCallLess = true;
				}
				
				if (isNotOutGoingCall && isRealTimeCallLess)
				{
					final boolean isLenovoDevice = "lenovo".equalsIgnoreCase(
							DeviceInfo.getManufacturer());
					
					// For this manufacturer the logged duration is replaced by "0", so only the
					// type and timer checks decide.
					if(isLenovoDevice)
					{
						duration = "0";
					}
					
					if (Integer.parseInt(duration) == 0)
					{
						// Closed here because this return skips the close at the end.
						cursor.close();
						lastCall =	new MessageInfo(msgid, number, duration, type);
						return lastCall;
					}
				}
			}
			catch(Exception ex)
			{
				LogHelper.log("CALL_BLOCKER_SDK", 5, ex.getMessage());
			}
		}
		// Reached when there are no rows, a condition fails or parsing throws.
		cursor.close();
		
		return null;
	}
}
