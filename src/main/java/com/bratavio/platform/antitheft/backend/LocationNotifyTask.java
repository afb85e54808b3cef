package com.bratavio.platform.antitheft.backend;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.location.LocationEntry;

/**
 * Sends the location found after a lock back to the sender: status 2 with a fix, 1 without. Then
 * tells the lock (event 86 on notifier 19) that the sender has it.
 */
final class LocationNotifyTask implements Runnable {

	final LockPhoneWithMessageService owner;
	final LocationEntry entry;
	final String reason;
	final String senderAddress;

	LocationNotifyTask(LockPhoneWithMessageService owner, LocationEntry entry, String reason, String senderAddress) {
		this.owner = owner;
		this.entry = entry;
		this.reason = reason;
		this.senderAddress = senderAddress;
	}

	@Override
	public void run() {
		AntitheftHelper.sendResponse(reason, senderAddress, null, entry, entry != null ? 2 : 1);
		ApplicationManager.getInstance().notifyEvent(19, senderAddress, 86);
	}
}
