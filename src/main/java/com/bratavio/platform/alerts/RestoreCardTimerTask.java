/*
 * Timer job that logs and then passes the flag fixed at construction to
 * RdmBackupManager.addRestoreCard, running on the Timer's thread.
 */
package com.bratavio.platform.alerts;

import java.util.TimerTask;

import com.bratavio.lib.logging.LogHelper;

final class RestoreCardTimerTask extends TimerTask {

	final boolean restoreCard;

	RestoreCardTimerTask(boolean restoreCard) {
		this.restoreCard = restoreCard;
	}

	@Override
	public void run() {
		LogHelper.log("GENERAL", 1, "Restore Card Timer Set");
		RdmBackupManager.addRestoreCard(restoreCard);
	}
}
