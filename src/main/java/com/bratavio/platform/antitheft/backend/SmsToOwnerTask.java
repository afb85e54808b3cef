package com.bratavio.platform.antitheft.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;

import java.util.TimerTask;

/**
 * Runs a while after a SIM change locked the phone and tells the alternate contacts which SIM
 * changed, with the SIM(s) now in the phone.
 */
final class SmsToOwnerTask extends TimerTask {

	private final boolean slot0Changed;
	private final boolean slot1Changed;

	SmsToOwnerTask(boolean slot0Changed, boolean slot1Changed) {
		this.slot0Changed = slot0Changed;
		this.slot1Changed = slot1Changed;
	}

	@Override
	public void run() {
		String imsi1 = null;
		String imsi2 = null;
		try {
			TelephonyInfo telephony = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
			imsi1 = telephony.getImsi1();
			imsi2 = telephony.getImsi2();
		} catch (SecurityException e) {
			LogHelper.logException("AT", 3, "SmsToOwnerTask : SIM not readable", e);
		}
		boolean sim1Present = imsi1 != null && imsi1.trim().length() > 0;
		SimChangeMonitor.notifySimChange(slot0Changed, sim1Present, slot1Changed, imsi1, imsi2);
	}
}
