package com.bratavio.platform.antitheft.backend;

/**
 * Lock thread of LockPhoneWithMessageService: blocks the phone, then takes a photo and looks up
 * the location for the sender.
 */
final class StartCheckTask implements Runnable {

	final LockPhoneWithMessageService owner;

	StartCheckTask(LockPhoneWithMessageService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.lockPhoneWithMessage();
		owner.sendLockCommand(LockPhoneWithMessageService.lockReason, LockPhoneWithMessageService.lockCode);
	}
}
