package com.bratavio.sdk.contactsvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony.Sms.Intents;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import com.bratavio.lib.logging.LogHelper;

@SuppressWarnings("deprecation")
class ContactVaultReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        if (action.equals(Intents.SMS_RECEIVED_ACTION)) {

            LogHelper.log("ContactsVaultSdk", 3, "ContactVaultReceiver: SMS received");

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    SmsMessage[] msgs = null;
                    String str = "";
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        msgs = new SmsMessage[pdus.length];
                        String phoneNumber = "";
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            phoneNumber = msgs[i].getOriginatingAddress();
                            str += msgs[i].getMessageBody();
                        }

                        if (PhoneNumberFilter.hasContact(phoneNumber))
                        {
                            LogHelper.log("ContactsVaultSdk", 5, "ContactVaultReceiver: Abort message");
                            final long broadcastTimeStamp = System.currentTimeMillis();
                            ContactsVaultController.onIncomingSms(phoneNumber, str, broadcastTimeStamp);
                            abortBroadcast();
                            ContactsVaultController.scheduleDelayedProcessing(phoneNumber, str, broadcastTimeStamp);
                        }
                    }
                }
                catch (Exception e) {
                    LogHelper.logException("ContactsVaultSdk", 5, "ContactVaultReceiver: Exception: ", e);
                }
            }
        }
        else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (PhoneNumberFilter.hasContact(phoneNumber))
            {
                ContactsVaultController.registerCallLogObservers();
            }
        }
        else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (PhoneNumberFilter.hasContact(phoneNumber))
                {
                    ContactsVaultController.registerCallLogObservers();
                }
            }
        }
    }
}
