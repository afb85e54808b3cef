package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.download.DownloadRecord;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;

/**
 * Locks the phone without a message from the owner: after a SIM change (command 2) or for the
 * device admin being switched off. The phone is marked blocked and the block screen is shown.
 */
public class LockPhoneService {

	private static LockPhoneService instance;

	public static synchronized LockPhoneService getInstance() {
		if (instance == null) {
			instance = new LockPhoneService();
		}
		return instance;
	}

	private LockPhoneService() {
	}

	/** Lock for a command: sourceCode 1 is the web console, 0 SMS. */
	public void start(int sourceCode, String channelName, String sourceAddress) {
		AntiTheftDeviceBlocker.setSource(channelName);
		AntiTheftDeviceBlocker.setSourceAddress(sourceAddress);
		startWithCallback(new DownloadRecord(0, System.currentTimeMillis(), channelName, sourceAddress, "", 0L, sourceCode,
				"", null), null);
	}

	/** Lock for the event; displayText, when given, is shown as a toast with the block screen. */
	public void startWithCallback(DownloadRecord event, String displayText) {
		LogHelper.log("AT", 3, "LockPhoneService : locking the phone");
		AntitheftSettings.getInstance().setPhoneBlocked(true);
		AntiTheftDeviceBlocker.getInstance().submitEvent(event, displayText);
	}
}
