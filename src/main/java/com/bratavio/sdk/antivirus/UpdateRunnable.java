package com.bratavio.sdk.antivirus;

/**
 * Keeps the UpdateGcmTaskService it was built for; run() only has AntivirusController start an
 * update.
 */
class UpdateRunnable implements Runnable {
	final UpdateGcmTaskService service;

	UpdateRunnable(UpdateGcmTaskService paramUpdateGcmTaskService) {
		this.service = paramUpdateGcmTaskService;
	}

	@Override
	public void run() {
		AntivirusController.startUpdate();
	}

}
