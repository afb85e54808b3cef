package com.bratavio.platform.defaultsmsapp.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Receives SMS_DELIVER broadcasts and stores the delivered messages in the SMS content provider.
 */
public class IncomingSmsMonitorKitkat extends BroadcastReceiver {
	/**
	 * Filled by storeMessages, read by applyPendingOperations, then set to null in onReceive.
	 */
	ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.provider.Telephony.SMS_DELIVER")) {
			SmsMessage[] messages = extractMessages(intent);
			storeMessages(messages);
			applyPendingOperations();
			pendingOperations = null;
		}
	}

	/**
	 * Returns null when there are no extras or no pdus entry. Otherwise it returns one SmsMessage
	 * per PDU in delivery order, so a multipart text yields several entries.
	 */
	private SmsMessage[] extractMessages(Intent intent) {
		SmsMessage[] smsMessages = null;
		Bundle pudsBundle = intent.getExtras();
		if (pudsBundle != null && (pudsBundle.containsKey("pdus"))) {
			Object[] pdus = (Object[]) pudsBundle.get("pdus");
			if (pdus != null) {
				int noOfPdus = pdus.length;
				smsMessages = new SmsMessage[noOfPdus];

				@SuppressWarnings("unused")
				HashMap<String, String> mapMessages = new HashMap<String, String>(smsMessages.length);
				for (int i = 0; i < noOfPdus; i++) {
					smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
			}
		}
		return smsMessages;
	}

	/**
	 * Queues an insert into the SMS provider for each incoming message.
	 */
	private void storeMessages(SmsMessage[] messages) {
		// Each SmsMessage becomes its own inbox row with sender, timestamp, body and service
		// centre, so three PDUs queue three inserts.
		ArrayList<SmsMessage> mArrIncoming = new ArrayList<SmsMessage>(Arrays.asList(messages));

		ContentValues values;
		for (int i = 0; i < mArrIncoming.size(); i++) {
			values = new ContentValues();
			values.put("address", mArrIncoming.get(i).getOriginatingAddress());
			values.put("date", mArrIncoming.get(i).getTimestampMillis());
			values.put("body", mArrIncoming.get(i).getMessageBody());
			values.put("service_center", mArrIncoming.get(i).getServiceCenterAddress());
			values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);

			pendingOperations.add(ContentProviderOperation.newInsert(Uri.parse("content://sms")).withValues(values).build());
		}

	}

	private void applyPendingOperations() {
		try {
			Context context = ApplicationManager.getInstance().getContext();
			// Uses the context from ApplicationManager rather than the receiver's context, with
			// sms as the authority. Any exception from the batch is caught and ignored here.
			context.getContentResolver().applyBatch(Uri.parse("sms").toString(), pendingOperations);
		} catch (Exception e) {

		}
	}
}
