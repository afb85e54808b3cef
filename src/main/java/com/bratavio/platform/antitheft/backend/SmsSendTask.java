package com.bratavio.platform.antitheft.backend;

import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends an anti-theft reply by SMS from the given SIM slot, split into parts when it is long.
 * Replies on another channel than SMS are not sent from here.
 */
final class SmsSendTask {

	private SmsSendTask() {
	}

	static void send(String channelName, String toAddress, String message, int card) {
		if (!TransferRequest.SMS_CHANNEL.equals(channelName) || toAddress == null || message == null) {
			LogHelper.log("AT", 3, "SmsSendTask : nothing sent on " + channelName);
			return;
		}
		try {
			SmsManager manager = managerForSlot(card);
			ArrayList<String> parts = manager.divideMessage(message);
			if (parts.size() > 1) {
				manager.sendMultipartTextMessage(toAddress, null, parts, null, null);
			} else {
				manager.sendTextMessage(toAddress, null, message, null, null);
			}
		} catch (SecurityException e) {
			LogHelper.logException("AT", 5, "SmsSendTask : no SMS permission", e);
		} catch (Exception e) {
			LogHelper.logException("AT", 5, "SmsSendTask : send failed", e);
		}
	}

	/** The SmsManager of the SIM in slot card, or the default one when there is no such SIM. */
	private static SmsManager managerForSlot(int card) {
		try {
			SubscriptionManager subscriptions = (SubscriptionManager) ApplicationManager.getAppContext()
					.getSystemService(android.content.Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> infos = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoList();
			if (infos != null) {
				for (SubscriptionInfo info : infos) {
					if (info.getSimSlotIndex() == card) {
						return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
					}
				}
			}
		} catch (SecurityException e) {
			LogHelper.log("AT", 3, "SmsSendTask : SIM list not readable, default SIM used");
		}
		return SmsManager.getDefault();
	}
}
