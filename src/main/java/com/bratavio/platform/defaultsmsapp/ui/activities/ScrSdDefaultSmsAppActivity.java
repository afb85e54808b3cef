/*
 * Activity that, on each creation, asks RdmBackupManager whether a restore is running. If one is,
 * it disables the SMS receivers through a new DefaultSmsAppHelper. Otherwise onCreate only calls
 * the superclass.
 */
package com.bratavio.platform.defaultsmsapp.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.backup.settings2.RdmBackupManager;

public class ScrSdDefaultSmsAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because this runs in onCreate, a recreated activity checks again and disables the
		// receivers if the restore is still running.
		startRestoreIfInProgress();
		
	}
	Fragment supportHelper = null;
	

	/**
	 * Disables the SMS receivers while a restore is in progress.
	 */
	private void startRestoreIfInProgress() {
		Bundle args = new Bundle();
		if (RdmBackupManager.getInstance().isRestoreRunning()) {
			DefaultSmsAppHelper defaultSmsAppHelper = new DefaultSmsAppHelper();
			defaultSmsAppHelper.disableSmsReceivers();
		}
	}
}
