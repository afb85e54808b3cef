package com.bratavio.platform.settings.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.settings.SettingsResourceIds2;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.UninstallProtectionHelper;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

/**
 * The Device Admin Receiver gets called when the state of our device admin component changes, such as when we are
 * activated, disabled etc
 */
public class MainDeviceAdminReceiver extends DeviceAdminReceiver
{

	private static int	maxFailedAttempts	= getMaxPasswordAttempts();
	private static int	failedAttempts		= 0;

	/** Called when the app is granted device admin rights */
	@Override
	public void onEnabled(Context context, Intent intent)
	{
		LogHelper.log("SETTINGS", 3, "Device admin: enabled");
		UninstallProtectionHelper.cancelPromoCardAlarm();
		GeneralSettings.setUninstallProtectionEnabled(true);
		ApplicationManager.getInstance().enableFeature(23);
	}

	/**
	 * This method is called when a user attempts to remove the app's device admin rights, so it gives us a chance to
	 * warn the user that it is a mistake!
	 */
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent)
	{

		boolean premium = GeneralSettings.hasPassword();
		boolean flag = ApplicationManager.getInstance().isFeatureRunning(23);
		boolean safeMode = ApplicationManager.getInstance().getContext().getPackageManager().isSafeMode();

		if (premium && flag && !safeMode)
		{
			if (DeviceInfo.isMarshmallowOrLater())
			{
				Handler handler = new Handler();
				handler.post(new OverlayPermissionPoller(this, handler));
			}
			else
			{
				refreshUninstallProtection();
			}
		}
		return context.getString(StringIds.msg_device_admin_confirmation);
	}

	public static void refreshUninstallProtection()
	{
		if (!DeviceAdminManager.isAdminActive())
		{
			DeviceAdminManager.initialized = false;

			UiUtils.showErrorResToast(StringIds.phone_msg_settings_uninstall_secure, Toast.LENGTH_LONG);
		}
		else
		{
			DeviceAdminManager.initialized = true;
		}
		AntitheftUtil.showBlockScreenForAdmin();
	}

	/**
	 * Called when we lose device admin privileges. We should warn the user that because of this, our app's uninstall
	 * protection will be disabled.
	 */
	@Override
	public void onDisabled(Context context, Intent intent)
	{
		LogHelper.log("SETTINGS", 3, "Device admin: disabled");
		if (GeneralSettings.isUninstallProtectionEnabled())
		{
			GeneralSettings.setUninstallProtectionEnabled(false);
			// stop this feature when the admin rights are revoked
			ApplicationManager.getInstance().disableFeature(23);
			// send notification regarding uninstall protection disabled
			if (DeviceAdminManager.initialized)
			{
				UiUtils.showErrorResToast(StringIds.phone_msg_settings_uninstall_secure, Toast.LENGTH_LONG);
				DeviceAdminManager.initialized = false;
			}
			ResultPayload payload = new ResultPayload(8);
			ApplicationManager.getInstance().notifyEvent(10, payload, 56);
		}
		ApplicationManager.getInstance().notifyEvent(51, null, 102);
	}

	/** Called when an existing screen lock password is entered incorrectly */
	@Override
	public void onPasswordFailed(Context context, Intent intent)
	{
		// counting the failed attempt count

		failedAttempts++;

		super.onPasswordFailed(context, intent);

		if (GeneralSettings.isAutoImageCaptureEnabled())
		{
			LogHelper.log("SETTINGS", 1, "password failed attempts : " + failedAttempts);

			// when the current failed attempt count reaches the maximum
			// attempt count
			if (failedAttempts >= maxFailedAttempts)
			{
				// Notify the user for intruders only if auto image capture feature enabled & antitheft disabled.
				if (GeneralSettings.isAutoImageCaptureEnabled() && (!AntitheftUtil.isAntitheftEnabled()))
				{
					GalleryIntruderUtil.setData(ApplicationManager.getAppContext(),
							"com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_CAPTURE", ".Device", null);

				}
				failedAttempts = 0;

			}
		}
	}

	/** Called when an existing screen lock password is entered correctly */
	@Override
	public void onPasswordSucceeded(Context context, Intent intent)
	{
		super.onPasswordSucceeded(context, intent);
		LogHelper.log("SETTINGS", 1, "device unlocked successfully.: attempts :" + failedAttempts);
		failedAttempts = 0;
	}

	/** Retrieve the overridden value for the maximum number of allowed failed password attempts. */
	static int getMaxPasswordAttempts()
	{
		return ApplicationManager.getInstance().getContext().getResources()
				.getInteger(SettingsResourceIds2.wrong_password_attempts);
	}


}
