package com.bratavio.java.antitheft;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;

/**
 * Sends the reply to one anti-theft control message back to its sender by SMS, on its own
 * thread.
 */
final class ControlMessageThread extends Thread {

	final String message;
	final String transactionId;
	final String number;
	final String sender;

	ControlMessageThread(String message, String transactionId, String number, String sender) {
		this.message = message;
		this.transactionId = transactionId;
		this.number = number;
		this.sender = sender;
	}

	@Override
	public void run() {
		LogHelper.log("AT", 1, "Control message reply " + transactionId + " for " + number);
		if (sender != null && message != null) {
			AntitheftHelper.sendMessage(TransferRequest.SMS_CHANNEL, sender, message);
		}
	}
}
