package com.bratavio.platform.antitheft.backend;

import android.content.Intent;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.atqueue.ATQueue;

/**
 * Dial command: the phone calls the sender back (or the number given with the command), so the
 * owner can hear what goes on around it.
 */
public class DialCallTask extends Thread {

	/** Set once a call-back has been dialled; the call listener then watches for its end. */
	public static volatile boolean callDialed = false;

	private final String channelName;
	private final String sourceAddress;
	private final String number;

	public DialCallTask(String channelName, String sourceAddress) {
		this(channelName, sourceAddress, null);
	}

	public DialCallTask(String channelName, String sourceAddress, String number) {
		this.channelName = channelName;
		this.sourceAddress = sourceAddress;
		this.number = number;
	}

	@Override
	public void run() {
		String dialNumber = (number != null && number.trim().length() > 0) ? number : sourceAddress;
		if (dialNumber == null) {
			return;
		}
		LogHelper.log("AT", 3, "DialCallTask : calling back on " + channelName);
		Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dialNumber, null));
		call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ApplicationManager.getAppContext().startActivity(call);
			callDialed = true;
			new AntitheftController().setPendingDialCall(true);
			ATQueue.getInstance().setLastVideoTime(System.currentTimeMillis());
		} catch (SecurityException e) {
			LogHelper.logException("AT", 5, "DialCallTask : no call permission", e);
		} catch (Exception e) {
			LogHelper.logException("AT", 5, "DialCallTask : call failed", e);
		}
	}
}
