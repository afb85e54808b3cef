/*
 * Static helpers around the platform DevicePolicyManager for this app's admin component, built
 * from MainDeviceAdminReceiver and the application context. Most methods first check
 * isDeviceAdminSupported (API 8 or later) and do nothing, or return false or null, on older
 * releases. disableAdminReceiver first removes the active admin and then disables the receiver
 * component. setDevicePassword runs only while the admin is active.
 */
package com.bratavio.platform.settings.backend;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.receivers.MainDeviceAdminReceiver;

public class DeviceAdminManager {

	public static boolean initialized;

	public static final boolean isDeviceAdminSupported() {
		boolean adminSupported;
		// Device administration arrived in API 8 (FROYO), so DevicePolicyManager is never touched
		// below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			adminSupported = true;
		} else {
			adminSupported = false;
		}
		return adminSupported;
	}

	public static final boolean isAdminActive() {
		boolean active;
		boolean adminSupported = isDeviceAdminSupported();
		if (!adminSupported) {
			active = false;
		} else {
			DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
			ComponentName componentName = buildAdminComponent();
			// The platform reports whether this exact component is currently an active admin.
			active = devicePolicyManager.isAdminActive(componentName);
		}
		return active;
	}

	public static final ComponentName getAdminComponent() {
		boolean adminSupported = isDeviceAdminSupported();
		if (!adminSupported) {
			// Below API 8 callers receive null; buildAdminComponent, by contrast, always builds
			// the component.
			return null;
		}
		Context context = ApplicationManager.getInstance().getContext();
		ComponentName componentName = new ComponentName(context, MainDeviceAdminReceiver.class);
		return componentName;
	}

	public static final void deactivateAdmin() {
		boolean adminSupported = isDeviceAdminSupported();
		if (adminSupported) {
			boolean adminActive = isAdminActive();
			if (adminActive) {
				try {
					DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
					ComponentName componentName = buildAdminComponent();
					// Failures while removing the admin are only logged, so callers go on as if
					// removal succeeded.
					devicePolicyManager.removeActiveAdmin(componentName);
				} catch (Exception e) {
					LogHelper.logException("SETTINGS", 5, " ", e);
				}
			}
		}
	}

	public static final void enableAdminReceiver() {
		boolean adminSupported = isDeviceAdminSupported();
		if (adminSupported) {
			Context context = ApplicationManager.getInstance().getContext();
			ComponentName componentName = new ComponentName(context, MainDeviceAdminReceiver.class);
			PackageManager packageManager = context.getPackageManager();
			// Using the PackageManager constants, this marks the receiver enabled (1) without
			// killing the app (1).
			packageManager.setComponentEnabledSetting(componentName, 1, 1);
		}
	}

	public static final void disableAdminReceiver() {
		// The admin is removed before the receiver is disabled.
		deactivateAdmin();
		Context context = ApplicationManager.getInstance().getContext();
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, MainDeviceAdminReceiver.class);
		int enabledSetting = packageManager.getComponentEnabledSetting(componentName);
		// The write is skipped when the component is already disabled (2), which avoids a
		// redundant state change.
		if (enabledSetting != 2) {
			packageManager.setComponentEnabledSetting(componentName, 2, 1);
		}
	}

	public static final void lockDeviceNow() {
		boolean adminSupported = isDeviceAdminSupported();
		if (adminSupported) {
			DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
			// Only the API level is checked here; the platform call needs this app's admin to be
			// active.
			devicePolicyManager.lockNow();
		}
	}

	public static final boolean setDevicePassword(String password) {
		boolean passwordSet = false;
		LogHelper.log("SETTINGS", 3, "DeviceAdminManager setDevicePassword ");
		boolean activeAdmin = isAdminActive();
		if (activeAdmin) {
			try {
				DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
				// Flag 1 is passed through to resetPassword. The result is false when the admin is
				// inactive, when the call returns false, or when it throws.
				passwordSet = devicePolicyManager.resetPassword(password, 1);
				LogHelper.log("SETTINGS", 1, "DeviceAdminManager Device Password set " + passwordSet);
			} catch (Exception e) {
				LogHelper.logException("SETTINGS", 5, "DeviceAdminManager Device Password set Ex ", e);
			}
		}
		return passwordSet;
	}

	public static final DevicePolicyManager getDevicePolicyManager() {
		Context context = ApplicationManager.getInstance().getContext();
		// "device_policy" is the value of Context.DEVICE_POLICY_SERVICE.
		Object systemService = context.getSystemService("device_policy");
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) systemService;
		return devicePolicyManager;
	}

	public static final ComponentName buildAdminComponent() {
		Context context = ApplicationManager.getInstance().getContext();
		return new ComponentName(context, MainDeviceAdminReceiver.class);
	}
}
