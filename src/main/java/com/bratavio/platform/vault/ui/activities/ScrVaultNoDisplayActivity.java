/*
 * Handles the vault shortcut by sending an analytics event, then opening either the vault, through
 * VaultUiHelper's launch intent, when the build is activated on the server, or the app's launcher
 * screen when it is not. Unlike the secure camera shortcut, it never checks for a lock.
 */
package com.bratavio.platform.vault.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.ui.VaultUiHelper;

public class ScrVaultNoDisplayActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log("VAULT", 3, "ScrVaultNoDisplayActivity : onCreate()");
		
		Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(VaultStrings.analytics_vault_shortcut_clicked), null);
				
		// finish() only marks the activity to close; the rest of onCreate still runs and starts
		// the next screen.
		finish();

		EventSource eventSource=ApplicationManager.getInstance().getBuildInfo();

		// Null build info is treated as not activated.
		boolean isActivated = false;
		if(eventSource != null)
			isActivated = eventSource.isActivatedOnServer();
		
		if(!isActivated)
		{
			launchDashboard();
		}
		else
		{			
			Intent intent = VaultUiHelper.getLaunchIntent(true);
			if (intent != null)
			{

				LogHelper.log("VAULT", 1, "ScrVaultNoDisplayActivity : onCreate() : launch intent is non-null");
				intent.setAction("android.intent.action.VIEW");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Below API 11 each launch gets its own task; from API 11 FLAG_ACTIVITY_CLEAR_TASK
				// resets the target task.
				if (Build.VERSION.SDK_INT < 11) {
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Starts from the application context, hence FLAG_ACTIVITY_NEW_TASK; errors are logged and
	 * swallowed.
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
}
