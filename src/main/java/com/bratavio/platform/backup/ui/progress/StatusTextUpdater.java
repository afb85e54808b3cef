/*
 * Sets the owner's timeText to a fixed string when run, so the text change can be posted to run
 * later.
 */
package com.bratavio.platform.backup.ui.progress;

class StatusTextUpdater implements Runnable {
	private final BaseBackupFragment owner;
	private final String text;
	
	StatusTextUpdater(final BaseBackupFragment owner, final String text) {
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public void run() {
		owner.timeText.setText(text);
	}
}
