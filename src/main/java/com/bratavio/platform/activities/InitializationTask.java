/*
 * Runs startup checks off the main thread for ScrInitialization, then opens ScrLauncher on the
 * main thread and finishes the initialization screen. The background step first bootstraps
 * components. It returns false if the device looks like an emulator or uses a MIPS architecture.
 * Otherwise it starts the license service, checks root, enables a receiver and broadcasts to it,
 * and stores false under PREF_IS_FIRST_LOAD, then returns null. ScrLauncher is started whatever
 * that result is.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.Main;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.receivers.DummyBroadcastReceiver;

public class InitializationTask extends AsyncTask<Boolean, Void, Boolean>
{
	final ScrInitialization initActivity;

	public InitializationTask(ScrInitialization activity)
	{
		this.initActivity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Boolean... params)
	{		
		return runStartupChecks(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		launchLauncher(result);
	}

	protected Boolean runStartupChecks (Boolean... params)
	{		
		AppBootstrap.initializeComponents();  // bootstrap the application here		
		// The emulator test runs only when READ_PHONE_STATE is already granted. Without that
		// permission the test is skipped and only the MIPS check can return false.
		if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_PHONE_STATE"})
				&&	DeviceInfo.isRunningOnEmulator(this.initActivity))
		{
			return false;
		}
		else if (ScanUtil.isMipsArchitecture())
		{
			return false;
		}
		else
		{
			AppBootstrap.startLicenseService();
			// Called on the background thread, on the activity that was passed to the constructor.
			this.initActivity.checkRootStatus();
			DummyBroadcastReceiver.enableReceiver();
			Main.appContext.sendBroadcast(new Intent("com.bratavio.platform.ACTION_DUMMY"));
			SecurePrefs.putBoolean2(this.initActivity, "Mobsec", "PREF_IS_FIRST_LOAD", false);
		}
		return null;
	}


	protected void launchLauncher(Boolean result)
	{
		super.onPostExecute(result);
		// launch the launcher:		
		Intent launchThis = new Intent(Main.appContext, ScrLauncher.class);
		// NEW_TASK lets the start succeed from Main.appContext even if that is not an activity
		// context. SINGLE_TOP reuses a ScrLauncher already at the top of the task instead of
		// stacking another one.
		launchThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchThis.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Main.appContext.startActivity(launchThis);
		// The initialization screen is finished after the start call, so it does not stay
		// underneath the launcher.
		this.initActivity.finish();
	}
}
