/*
 * Polls once a second for the app's overlay permission and calls
 * MainDeviceAdminReceiver.refreshUninstallProtection once the permission is granted. Each failed
 * check increments attempts and reposts this runnable to the same Handler.
 */
package com.bratavio.platform.settings.receivers;

import android.os.Handler;
import android.provider.Settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

class OverlayPermissionPoller implements Runnable
{
	final MainDeviceAdminReceiver	receiver;
	final Handler					handler;
	int								attempts;

	OverlayPermissionPoller(MainDeviceAdminReceiver receiver, Handler handler)
	{
		this.receiver = receiver;
		this.handler = handler;
		attempts = 0;
	}

	@Override
	public void run()
	{
		try
		{
			// After ten failed checks, about ten seconds, polling stops without a refresh.
			if (attempts >= 10)
			{
				handler.removeCallbacks(this);
				return;
			}
			if (!Settings.canDrawOverlays(ApplicationManager.getInstance().getContext()))
			{
				attempts += 1;
				handler.postDelayed((this), 1000);
			}
			else
			{
				MainDeviceAdminReceiver.refreshUninstallProtection();
			}
		}
		catch (Exception ex)
		{
			LogHelper.logException("SETTINGS", 5, "onDisableRequested Ex : ", ex);
		}
	}
}
