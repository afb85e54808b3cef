package com.bratavio.platform.license.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.java.event.EventSource;
import com.bratavio.platform.ApplicationManager;

/**
 * Start router. InitializationTask, ScrRegistrationHome and ScrWalkThrough hand over here. A
 * device not yet activated on the server goes to ScrRegistrationHome (emulator/architecture
 * checks, agreement, registration); an activated one goes to ScrPreDashboard (piracy, storage
 * and expiry checks before the dashboard). The screen shows nothing itself and finishes.
 */
public class ScrLauncher extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
		Intent next;
		if (eventSource != null && eventSource.isActivatedOnServer())
		{
			next = new Intent(this, ScrPreDashboard.class);
		} else
		{
			next = new Intent(this, ScrRegistrationHome.class);
		}
		startActivity(next);
		finish();
	}
}
