package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.atqueue.ATQueue;

/**
 * Pick-up command: the next call from the sender (or from the number given with the command) is
 * answered silently, so the owner can listen in. It arms ATQueue's auto-answer number, which the
 * anti-theft call listener checks.
 */
public class PickupCallResponder extends Thread {

	/** Set while call forwarding is on; auto-answer is then left alone. */
	public static volatile boolean forwardServiceActive = false;

	private final String channelName;
	private final String sourceAddress;
	private final String number;

	public PickupCallResponder(String channelName, String sourceAddress) {
		this(channelName, sourceAddress, null);
	}

	public PickupCallResponder(String channelName, String sourceAddress, String number) {
		this.channelName = channelName;
		this.sourceAddress = sourceAddress;
		this.number = number;
	}

	@Override
	public void run() {
		if (forwardServiceActive) {
			LogHelper.log("AT", 3, "PickupCallResponder : call forwarding active, pick-up not armed");
			return;
		}
		String answerNumber = (number != null && number.trim().length() > 0) ? number : sourceAddress;
		LogHelper.log("AT", 3, "PickupCallResponder : auto-answer armed on " + channelName);
		ATQueue.getInstance().setNumber(answerNumber);
	}
}
