/*
 * Timer task that calls the owner's stopTimer when it fires on the Timer's thread.
 */
package com.bratavio.platform.backup.ui.progress;

import java.util.TimerTask;

class ScheduleTimerTask extends TimerTask {

	final BaseBackupFragment owner;

	ScheduleTimerTask(BaseBackupFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.stopTimer();
	}

}
