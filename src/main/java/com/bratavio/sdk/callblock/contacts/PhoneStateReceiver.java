/*
 * Tracks call state across broadcasts in static fields and blocks incoming calls that match the
 * black list, a number series or the international rule. A RINGING broadcast records the number
 * and start time and, when FeatureFlagsReader is enabled, runs isNumberBlocked, which ends
 * matching calls through blockCall and records them through removeCallLog. OFFHOOK marks the call
 * as answered or resets the duration. IDLE computes callDurationSeconds and, for an unanswered,
 * unblocked call, either notifies the listener of an international call or starts a
 * RejectionChecker thread. Outgoing-call and date-changed broadcasts update the stored number and
 * the country.
 */
package com.bratavio.sdk.callblock.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.apps.util.FeatureFlagsReader;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.BlockedCallStore;
import com.bratavio.sdk.callblocker.series.BlockedSeriesManager;
import com.bratavio.sdk.callblocker.series.CallBlockList;
import com.bratavio.sdk.callblocker.series.CountryLookup;
import com.bratavio.sdk.blocker.model.ListItem;
import com.bratavio.sdk.blocker.model.SpamRule;

public class PhoneStateReceiver extends BroadcastReceiver
{
    /**
     * Static, so it persists between broadcasts in the same process; set on ringing and on
     * outgoing calls, and set to "Unknown" rather than null when the intent has no number.
     */
    static String incomingNumber;          // Last incoming or dialed number.

    /**
     * Set on the first RINGING and cleared at IDLE; an OFFHOOK without it resets
     * callDurationSeconds to 100.
     */
    private static boolean ringingSeen;   // A call ringing was seen.
    /**
     * Zero means no ring is being timed; it is reset to 0 at every IDLE transition.
     */
    private static long ringStartTime;   // The time it started ringing.

    /**
     * Holds the isNumberBlocked result for the current ring, which is also true on a white-list
     * hit; while true it suppresses the follow-up at IDLE.
     */
    private static boolean blockedThisCall;         // Flag if the call was rejected.

    /**
     * String.equals accepts an Object, so this constant matches an action string of the same text,
     * and that action takes the same path as ACTION_PHONE_STATE_CHANGED.
     */
    private static final Object extStateAction = "android.intent.action.PHONE_STATE_EXT";

    /**
     * This is 100 by default and after an OFFHOOK with no ring, and 0 when a ring arrives before
     * an answered call went IDLE. Otherwise it is the number of seconds from ringing to IDLE.
     */
    public static int callDurationSeconds = 100;

    /**
     * Each state branch runs only when the new state differs from this value, so repeated
     * broadcasts of one state are handled once.
     */
    private static String lastPhoneState = "";

    /**
     * True from the OFFHOOK of a call that rang until the next IDLE.
     */
    private static boolean answeredCallSeen = false; // An answered call seen.
    private static boolean answeredThisCall = false; // The current call was answered.

    /**
     * Time of the latest rejection check.
     */
    private long lastRejectCheckTime = 0;

    /**
     * Time the rejection check was last started; it runs at most every 10 sec.
     */
    private long lastRejectTime = 0;

    /**
     * Checks run in order: the white list, then an enabled black-list entry (type 1), then a
     * series rule with call blocking (type 4), then the international rule (type 2), and the first
     * match wins. The international rule is checked only when internationalCheckEnabled is set. A
     * white-list hit returns true without ending the call; the other matches end it through
     * blockCall. A blank number returns false with no lookups.
     */
    private static boolean isNumberBlocked(String phoneNumber)
    {
        boolean blockCallResponse = false;
        if (!StringUtils.isBlank(phoneNumber))
        {
            // findWhiteEntryByUid takes the number wrapped in a one-element array.
            String[] params = new String[1];
            params[0] = phoneNumber;
            if (CallBlockList.findWhiteEntryByUid(params) != null)
            {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Entry found in white list.");
                blockCallResponse = true;
            }
            else
            {
                ListItem blockItem = CallBlockList.findBlockEntry(phoneNumber);
                // A disabled black-list entry falls through to the series and international
                // checks.
                if (blockItem != null && blockItem.isEnabled())
                {
                    LogHelper.log("CALL_BLOCKER_SDK", 1, "Entry found in black list.");
                    // Block call (black list).
                    blockCall(phoneNumber, 1);
                    blockCallResponse = true;
                }
                else
                {
                    SpamRule saction = BlockedSeriesManager.matchSeries(phoneNumber);
                    if (saction != null && saction.isCallBlock())
                    {
                        LogHelper.log("CALL_BLOCKER_SDK", 1, "Entry found in series");
                        // Block call (series).
                        blockCall(phoneNumber, 4);
                        blockCallResponse = true;
                    }
                    else
                    {
                        // Short-circuit evaluation keeps CountryLookup from being consulted while
                        // the flag is off.
                        if (CallBlockerSdk.getConfig().internationalCheckEnabled &&
                                CountryLookup.isInternationalNumber(phoneNumber))
                        {
                            LogHelper.log("CALL_BLOCKER_SDK", 1, "Entry found in international");
                            // Block call (international).
                            blockCall(phoneNumber, 2);
                            blockCallResponse = true;
                        }
                        else
                        {
                            LogHelper.log("CALL_BLOCKER_SDK", 1, "Finished checking.");
                        }
                    }
                }
            }

        }
        else
        {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Phone number is empty.");
        }
        return blockCallResponse;
    }

    /**
     * Exceptions from both attempts are logged, not thrown, so the broadcast handling carries on.
     * If endCall throws, isSuccess stays false and the headset fallback runs. Only a successful
     * endCall records the block.
     */
    private static void blockCall(String incomingNumber, int blockType)
    {
        boolean isSuccess = false;
        try
        {
            isSuccess = CallHelper.endCall(CallBlockerSdk.getContext());
        }
        catch (Exception e)
        {
            LogHelper.log("CALL_BLOCKER_SDK", Log.WARN, "Exception while blocking call", e);
        }
        if (isSuccess)
        {
            // Call blocked successfully
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Blocked call for:" + incomingNumber);
            removeCallLog(incomingNumber, blockType);
        }
        else
        {
            // Couldn't end call; try hanging up instead.
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Failed to block call.");
            try
            {
                CallHelper.simulateHeadsetEvents(CallBlockerSdk.getContext());
            }
            catch (Exception e)
            {
                LogHelper.log("CALL_BLOCKER_SDK", Log.WARN, "Exception while hanging up call", e);
            }
        }
    }

    /**
     * Records a block in steps: CallBlockHelper.showMessage, a contact-name lookup, a
     * BlockedCallStore row stamped with the current time, and listener.onCallBlocked. An exception
     * skips the remaining steps and is only logged.
     */
    private static void removeCallLog(String incomingNumber, int blockType)
    {
        LogHelper.log("CALL_BLOCKER_SDK", Log.DEBUG, "Remove blocked call log from system= " + incomingNumber + " :" + blockType);
        if (!StringUtils.isBlank(incomingNumber))
        {
            try
            {
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Deleting call log=" + incomingNumber);
                CallBlockHelper.showMessage(incomingNumber);
                String contact = ContactManager.getDisplayNameByNumber(CallBlockerSdk.getContext(), incomingNumber);
                String displayName;
                // displayName feeds only the log lines; the store and the listener get the raw
                // contact and number, and the contact may be blank.
                if (StringUtils.isBlank(contact))
                {
                	displayName = incomingNumber;
                }
                else
                {
                	displayName = contact;
                }
                
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Adding call block event=" + displayName + ":" +  incomingNumber + ":" + contact + ":" + blockType);
                BlockedCallStore.insertRecord(incomingNumber, contact, System.currentTimeMillis(), blockType);
                CallBlockListener listener = CallBlockerSdk.getListener();
                if (listener != null)
                {
                	LogHelper.log("CALL_BLOCKER_SDK", 1, "Notify call block event=" + displayName);
                    listener.onCallBlocked(incomingNumber, blockType);
                }
                else
                {
                	LogHelper.log("CALL_BLOCKER_SDK", 1, "Failed to notify call block event=" + displayName);
                }
            }
            catch (Exception e)
            {
                LogHelper.log("CALL_BLOCKER_SDK", Log.WARN, "Exception while removing call log", e);
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Receiving call: " + action);
        boolean sdkInitialized = CallBlockerSdk.isInitialized();
        // Before initialization the receiver unregisters itself and handles nothing; a null
        // context skips the unregister.
        if (!sdkInitialized)
        {
        	LogHelper.log("CALL_BLOCKER_SDK", 1, "Call Block Sdk not initialized yet");
            if(context != null)
            {
                context.unregisterReceiver(this);
            } 
        }
        // Get Telephony latest state.
        else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) || action.equals(extStateAction))
        {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Receiving call state: " + phoneState);
            // When mobile phone starts to ring.
            if ((phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) &&
                    !(lastPhoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)))
            {
                lastPhoneState = TelephonyManager.EXTRA_STATE_RINGING;
                PhoneStateReceiver.ringingSeen = true;
                // answeredCallSeen is still true here only if an answered call has had no IDLE
                // yet, so this ring sets the duration to 0.
                if (answeredCallSeen)
                {
                    callDurationSeconds = 0;
                }

                ringStartTime = System.currentTimeMillis();
                // when the mobile phone is ringing,
                // get incoming number.
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // A missing number becomes the literal "Unknown", so it is never blank for this
                // call and the lookups run against that text.
                if (incomingNumber == null)
                {
                    incomingNumber = "Unknown";
                }
                else
                {
                    incomingNumber = incomingNumber.trim();
                }
                // Check for device admin profile.
                boolean isAdminMdmProf = FeatureFlagsReader.isEnabled();
                // When the flag is off no blocking is tried, and blockedThisCall keeps its value,
                // which is false after any IDLE.
                if (!isAdminMdmProf)
                {
                    LogHelper.log("CALL_BLOCKER_SDK", 1, "Device is not in admin profile");
                }
                else
                {
                    LogHelper.log("CALL_BLOCKER_SDK", 1, "Verify incoming call");
                    answeredThisCall = false;
                    blockedThisCall = isNumberBlocked(incomingNumber);
                }

            } // End if.

            // Communication started.
            else if ((phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) &&
                    !(lastPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)))
            {
                lastPhoneState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                // An OFFHOOK with no prior ring leaves the per-call flags alone and puts the
                // duration back to 100.
                if (!ringingSeen)
                {
                    ringingSeen = false;
                    callDurationSeconds = 100;
                }
                else
                {
                    // A ring followed by OFFHOOK marks the call as answered, which skips the
                    // follow-up at IDLE.
                    if (!answeredCallSeen)
                    {
                        answeredCallSeen = true;
                    }
                    answeredThisCall = true;
                }
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Mobile off hook:" + answeredThisCall + ":" + ringingSeen + ":" + answeredCallSeen + ":" + blockedThisCall);
            } // End Offhook conditional.

            else if ((phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) &&
                    !(lastPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)))
            {
                lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
                // Cleared so that a later ring does not set the duration to 0.
                answeredCallSeen = false;

                if (ringingSeen)
                {
                    if (0 != ringStartTime)
                    {
                        // Example: a ring at 1,000,000 ms and IDLE at 1,012,500 ms give 12,500 /
                        // 1000 = 12 seconds. Talk time is included, because OFFHOOK does not reset
                        // ringStartTime.
                        callDurationSeconds = (int) (System.currentTimeMillis() - ringStartTime) / 1000;
                    }
                }

                ringStartTime = 0;

                LogHelper.log("CALL_BLOCKER_SDK", 1, "Mobile Idle hook:" + answeredThisCall + ":" + ringingSeen + "::" + blockedThisCall);
                // Only a call that rang, was not answered and was not blocked gets this follow-up.
                if (!answeredThisCall && ringingSeen && !blockedThisCall && !StringUtils.isBlank(incomingNumber))
                {
                    // This branch fires only with the international check off; with it on,
                    // international numbers go on to the rejection branch.
                    if (!CallBlockerSdk.getConfig().internationalCheckEnabled && CountryLookup.isInternationalNumber(incomingNumber))
                    {
                    	CallBlockListener listener = CallBlockerSdk.getListener();
                    	if (listener != null)
                    	{
                    		LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "Notify international reason");
                    		listener.onInternationalCall(incomingNumber);
                    	}
                    	else
                    	{
                    		LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "No international reason.");
                    	}
                    }
                    else if (CallBlockerSdk.getConfig().rejectCallsEnabled)
                    {
                        lastRejectCheckTime = System.currentTimeMillis();
                        LogHelper.log("CALL_BLOCKER_SDK", 1,
                                "Checking rejection logic: " + lastRejectCheckTime + ":" + lastRejectTime
                                        + ":10000");
                        // The checker thread starts only if more than 10,000 ms have passed since
                        // the last start. For example, a last start at 1,000,000 and a check at
                        // 1,008,000 give 8,000, so no thread starts. Both fields are instance
                        // fields starting at 0, so the first check in each instance passes.
                        if (lastRejectCheckTime - lastRejectTime > 10000L)
                        {
                            lastRejectTime = lastRejectCheckTime;
                            // Runs off the broadcast thread and receives this receiver instance.
                            new Thread(new RejectionChecker(this)).start();
                        }
                    }
                }
                // These per-call flags reset at every IDLE transition, whichever branch ran.
                answeredThisCall = false;
                ringingSeen = false;
                blockedThisCall = false;
            } // End Idle conditional.
            // Logged after every phone-state broadcast, including ones that changed state.
            LogHelper.log("CALL_BLOCKER_SDK", 1, "No action from Call Block SDK.");
        } // End PHONE_STATE_CHANGED conditional.
          // NEW_OUTGOING_CALL to get the dialed number.
        else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
        {
            // Unlike the ringing path, the dialed number is not trimmed.
            incomingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // The action string matches no call state, so the next RINGING, OFFHOOK or IDLE always
            // passes the repeated-state check.
            lastPhoneState = Intent.ACTION_NEW_OUTGOING_CALL;
            if (incomingNumber == null)
            {
                incomingNumber = "Unknown";
            }
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Outgoing call inside SDK.");
        } // End NEW_OUTGOING_CALL conditional.
        else if (action.equals(Intent.ACTION_DATE_CHANGED) && CallBlockerSdk.getConfig().internationalCheckEnabled)
        {
        	LogHelper.log("CALL_BLOCKER_SDK", 1, "Check country changes for device");
            // Runs on a date change only while internationalCheckEnabled is set.
            CountryLookup.updateCountry();
        } // End ACTION_DATE_CHANGED condition.

    } // End onReceive.

}
