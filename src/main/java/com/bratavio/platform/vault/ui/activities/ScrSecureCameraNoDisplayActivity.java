/*
 * Handles the secure camera shortcut by sending an analytics event, then routing on server
 * activation and lock state. An unactivated build goes to the app's launcher screen. An activated
 * build with no lock first opens the lock settings screen under request code 201, and
 * onActivityResult opens the camera only if that screen returns OK. With a lock already set, the
 * camera opens at once.
 */
package com.bratavio.platform.vault.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.ui.VaultUiHelper;

public class ScrSecureCameraNoDisplayActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log("VAULT", 3, "ScrSecureCameraNoDisplayActivity : onCreate()");
		
		Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(VaultStrings.analytics_secure_camera_shortcut_clicked), null);

		EventSource eventSource=ApplicationManager.getInstance().getBuildInfo();

		// Missing build info counts as not activated.
		boolean isActivated = false;
		if(eventSource != null)
			isActivated = eventSource.isActivatedOnServer();
		
		if(!isActivated)
		{
			launchDashboard();
			finish();
		}
		else
		{
			if(!SettingsFacade.isLockEnabled()){
				
				// The lock has to be set up first; the camera is launched once that screen returns OK
				Intent intent = SettingsFacade.createSettingsScreenIntent(ScrSecureCameraNoDisplayActivity.this);
				if(intent != null){
					startActivityForResult(intent, 201);
				}
			}
			else{
				launchSecureCamera();
			}
		}
	}



	private void launchSecureCamera() {
		Intent intent = VaultUiHelper.getVaultSettingsIntent(true);
		if (intent != null)
		{
			LogHelper.log("VAULT", 1, "ScrSecureCameraNoDisplayActivity : onCreate() : launch intent is non-null");
			intent.setAction("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_MULTIPLE_TASK is added only below API 11; from API 11 on,
			// FLAG_ACTIVITY_CLEAR_TASK resets the target task instead.
			if (Build.VERSION.SDK_INT < 11) {
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens the package's launch activity from the application context, which is why
	 * FLAG_ACTIVITY_NEW_TASK is needed; any failure is logged at level 5 and swallowed.
	 */
	public static void launchDashboard()
	{
		try
		{		
			Intent intent=ApplicationManager.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(ApplicationManager.getInstance().getContext().getPackageName());
			if(intent!=null){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ApplicationManager.getInstance().getContext().startActivity(intent);
			}
		}
		catch (Exception e) 
		{
			LogHelper.log("VAULT", 5, "Error launching dashboard", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 201 must match the request code passed to startActivityForResult in onCreate; results
		// for any other code are ignored.
		if (requestCode == 201) {
			if (android.app.Activity.RESULT_OK == resultCode) {
				launchSecureCamera();
			} else 
				finish();
		}
	}
}
