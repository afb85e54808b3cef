/*
 * Follows telephony call-state broadcasts to sort each call into ringing, connected from a ring,
 * outgoing or ended, and reports each step through ApplicationManager.notifyEvent as event 35 with
 * codes 3, 5, 4 and 6. The fields are static, so they outlive both the broadcast and the receiver
 * instance. lastCallState drops repeated broadcasts of the same state. An outgoing call's number
 * comes from the earlier new-outgoing-call broadcast, which stores it in phoneNumber.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.FeatureFlagsReader;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;

public class QhCallMonitor extends BroadcastReceiver
{
	/**
	 * Number of the current call. It is set on ringing or on an outgoing-call broadcast, trimmed
	 * when it comes from a ring, and falls back to the unknown_number string when null.
	 */
	private static String phoneNumber;
	private static long ringStartMillis;

	/**
	 * True from RINGING until the next OFFHOOK or IDLE. It separates calls connected from a ring
	 * from outgoing ones, and marks a ring that ended without going off-hook.
	 */
	private static boolean ringingPending;

	private static final Object phoneStateExtAction = "android.intent.action.PHONE_STATE_EXT";

	/**
	 * Set to 100 on outgoing off-hook. Set to 0 when a new ring arrives while offHookSeen is set.
	 * At IDLE after an unanswered ring, set to the ring length in whole seconds.
	 */
	public static int callDuration = 100;

	private static String lastCallState = "";
	private static boolean offHookSeen = false;

	@Override
	public void onReceive (Context context, Intent intent)
	{
		// Case 1: Incoming call
		// RINGING -> OFFHOOK -> IDLE
		// or
		// RINGING -> IDLE
		//
		// Case 2: Outgoing call
		// OFFHOOK -> IDLE

		String action = intent.getAction();

		if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) || action.equals(phoneStateExtAction))
		{
			String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			// Only the first RINGING in a row counts; a duplicate RINGING broadcast is ignored
			// because lastCallState already matches.
			if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) && !lastCallState.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				lastCallState = TelephonyManager.EXTRA_STATE_RINGING;

				ringingPending = true;

				// offHookSeen is set by a call connected from a ring and cleared at IDLE. A ring
				// arriving while it is still set therefore overlaps an active call.
				if (offHookSeen)
				{
					callDuration = 0;
				}

				ringStartMillis = System.currentTimeMillis();
				phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				if (phoneNumber == null)
				{
					phoneNumber = context.getString(AnalyticsStrings.unknown_number);
				}
				else
				{
					phoneNumber = phoneNumber.trim();
				}

				// The ring is reported with code 3 only when this flag reads true; the OFFHOOK and
				// IDLE reports below are sent regardless.
				boolean isCurrentUserAdmin = FeatureFlagsReader.isEnabled();

				LogHelper.log("CALL_BLOCKER", 1, "eventNotify isCurrentUserAdmin " + isCurrentUserAdmin);
				if (isCurrentUserAdmin)
					ApplicationManager.getInstance().notifyEvent(35, phoneNumber, 3);

			} // rings
			else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !lastCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				lastCallState = TelephonyManager.EXTRA_STATE_OFFHOOK;

				// Without a pending ring, off-hook means the call was placed from this device,
				// reported with code 4.
				if (ringingPending)
				{
					// Call connected from incoming
					ringingPending = false;
					if (!offHookSeen)
					{
						offHookSeen = true;
					}

					ApplicationManager.getInstance().notifyEvent(35, phoneNumber, 5);
				}
				else
				{
					ringingPending = false;
					callDuration = 100;

					// outgoing call
					ApplicationManager.getInstance().notifyEvent(35, phoneNumber, 4);

				}

			} // offhook
			else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) && !lastCallState.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{

				lastCallState = TelephonyManager.EXTRA_STATE_IDLE;

				offHookSeen = false;
				// A ring still pending at IDLE never went off-hook. For example, a start of 10,000
				// ms and an idle at 17,400 ms casts 7,400 and divides to 7 seconds.
				if (ringingPending && 0 != ringStartMillis)
				{

					callDuration = (int) (System.currentTimeMillis() - ringStartMillis) / 1000;
				}
				// Cleared so a later IDLE without a fresh ring cannot reuse a stale start time.
				ringStartMillis = 0;

				ApplicationManager.getInstance().notifyEvent(35, phoneNumber, 6);

				ringingPending = false;

			} // idle
		} // if phone state has changed
		else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			/* receiving outgoing call intent */
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (phoneNumber == null)
				phoneNumber = context.getString(AnalyticsStrings.unknown_number);

		} // outgoing call
	}
}
