/*
 * Runs one anti-theft control command on its own thread, where the source is either the HTTP
 * channel or another channel that analytics records as SMS. On Marshmallow or later it first
 * requires every permission from AntitheftHelper.getRequiredPermissions(), except for block and
 * unblock, and stops early if any is missing. It then records the command in analytics and matches
 * it case-insensitively against the known commands. Each match maps to a numbered action in
 * AntitheftHelper.executeCommand or to a reply through AntitheftController.sendResponse. Unblock
 * first checks stored admin-block and reset-password flags, which can make it end without
 * unblocking.
 */
package com.bratavio.java.antitheft;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.SimChangeMonitor;
import com.bratavio.platform.utils.ResourceUtils;

final class ControlMessageThread2 extends Thread {

	/**
	 * Compared case-insensitively against the AntitheftController message constants, so "block"
	 * and "BLOCK" take the same branch.
	 */
	final String command;
	/**
	 * Compared with the channel constants from TransferRequest; it decides analytics labels, reply
	 * routing and the stored block reason.
	 */
	final String source;
	final String sender;
	
	ControlMessageThread2(String command, String source, String sender) {
		this.command = command;
		this.source = source;
		this.sender = sender;
	}

	@Override
	public void run() {
		if (DeviceInfo.isMarshmallowOrLater()) {
			//allow BLOCK/UNBLOCK commands to execute even if permissions are not granted
			if (!AntitheftController.MSG_BLOCK.equalsIgnoreCase(command)
					&& !AntitheftController.MSG_UNBLOCK.equalsIgnoreCase(command)) {
				// A missing permission drops the command silently apart from the log, and, for
				// HTTP, the push event below.
				if (!PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions())) {
					LogHelper.log("AT", 1, "ControlMessage : StartProcessing : Permission Denied");
					if (source.equals(TransferRequest.HTTP_CHANNEL)) {
						// Event 869 is reported back only for HTTP-sourced commands; other sources
						// get no notice of the denial.
						PushUtils.logEvent(sender, 869, null);
					}
					return;
				}
			} else {
				LogHelper.log("AT", 1, "ControlMessage : StartProcessing : Command " + command);
			}
		}

		Thread.yield();
		LogHelper.log("AT", 1, "Process control message" + source + ":"
				+ command);

		// ControlMessages.state is set to 1 only for HTTP commands; other sources leave it
		// unchanged.
		if (source.equals(TransferRequest.HTTP_CHANNEL))
			ControlMessages.state = 1;
		if (source.equals(TransferRequest.HTTP_CHANNEL)) {
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "RDM Commands", command.toUpperCase(), null);
		} else {
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft", "SMS Commands", command.toUpperCase(), null);
		}
		// The block reason is stored before action 1 runs, with different text for HTTP and for
		// any other source.
		if (command.equalsIgnoreCase(AntitheftController.MSG_BLOCK)) {
			if (source.equals(TransferRequest.HTTP_CHANNEL)) {
				String msg = ResourceUtils.getString(AntiTheftStrings.phone_at_device_blocked_reason_command_rdm);
				SecurePrefs.putString(ApplicationManager.getAppContext(),
						"Mobsec", "PREF_BLOCK_REASON", msg);
			} else {
				String msg = ResourceUtils.getString(AntiTheftStrings.phone_at_device_blocked_reason_command_sms);
				SecurePrefs.putString(ApplicationManager.getAppContext(),
						"Mobsec", "PREF_BLOCK_REASON", msg);
			}
			AntitheftHelper.executeCommand(1, source, sender);
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_UNBLOCK)) {
			Boolean admin_block = SecurePrefs.getBoolean(ApplicationManager
					.getAppContext(), "Mobsec",
					"KEY_ADMIN_TOOL_BLOCK", false);
			Boolean resetpassword = SecurePrefs.getBoolean(ApplicationManager
					.getAppContext(), "Mobsec",
					"KEY_RESET_PASSWORD", false);
			if (admin_block) {
				String sourceTag = source;
				// With admin block set and no reset-password flag, an unblock arriving by SMS is
				// ignored, so only another channel can clear an admin block.
				if (!resetpassword) {

					if (sourceTag.equals(TransferRequest.SMS_CHANNEL)) {
						SecurePrefs.putBoolean(ApplicationManager
								.getAppContext(), "Mobsec",
								"KEY_RESET_PASSWORD", false);
						return;
					}
				}
				// A set trustedFriendFound flag also ends an admin-block unblock here, leaving
				// KEY_ADMIN_TOOL_BLOCK set.
				if (AntitheftController.trustedFriendFound) {
					SecurePrefs.putBoolean(ApplicationManager
							.getAppContext(), "Mobsec",
							"KEY_RESET_PASSWORD", false);
					return;
				}
				// Reached only when the admin-block checks pass; clearing the flag lets the
				// unblock go ahead below.
				SecurePrefs.putBoolean(ApplicationManager
						.getAppContext(), "Mobsec",
						"KEY_ADMIN_TOOL_BLOCK", false);
			}
			// When the phone is blocked, the sender gets the unlocked message (code 770) before
			// action 3 runs. Otherwise it gets the already-unlocked message (code 769) and no
			// action runs.
			if (AntitheftSettings.getInstance().isPhoneBlocked()) {
				String temp = ResourceUtils.getString(AntiTheftStrings.msg_at_phone_unlocked);
				SimChangeMonitor.sendMessage(source, sender, temp, 770);
				temp = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_control_msg_received);
				AntitheftHelper.executeCommand(3, source, sender);
			} else {
				String temp = ResourceUtils.getString(AntiTheftStrings.msg_at_phone_already_unlocked);
				SimChangeMonitor.sendMessage(source, sender, temp, 769);
			}
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_ACTION_4)) {
			AntitheftHelper.executeCommand(4, source, sender);
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_ACTION_5)) {
			AntitheftHelper.executeCommand(5, source, sender);
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_ACTION_6)) {
			AntitheftHelper.executeCommand(6, source, sender);
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_ACTION_7)) {
			// On Lollipop or later this command does nothing and sends no reply.
			if (!DeviceInfo.isLollipopOrLater()) {
				AntitheftHelper.executeCommand(7, source, sender);
			}
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_ACTION_8)) {
			AntitheftHelper.executeCommand(8, source, sender);
		} else if (command.equalsIgnoreCase(AntitheftController.MSG_SEND_RESPONSE_1)
				|| command.equalsIgnoreCase(AntitheftController.MSG_SEND_RESPONSE_2)
				|| command.equalsIgnoreCase(AntitheftController.MSG_SEND_RESPONSE_3)) {
			// Each of the three response commands goes to one handler, which receives the matched
			// command text.
			AntitheftController.sendResponse(command, sender, source);
		}

	}
}
