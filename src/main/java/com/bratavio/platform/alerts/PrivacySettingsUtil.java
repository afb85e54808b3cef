package com.bratavio.platform.alerts;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;

public class PrivacySettingsUtil {

	public static boolean enabled = false;

	/**
	 * Locks the device if device admin is active and a PIN lock is set.
	 */
	public static boolean lockDeviceIfPinLockActive() {
		// Returns false without locking unless every check passes, so true means a lock was
		// requested.
		if (DeviceAdminManager.isAdminActive() == true) {
			if (DeviceInfo.isPinLockActive2(ApplicationManager.getAppContext()) == true) {
				DeviceAdminManager.lockDeviceNow();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether device admin is active.
	 */

	public static boolean isAdminActive() {
		return DeviceAdminManager.isAdminActive();
	}

	/**
	 * Locks the device if device admin is active.
	 */
	public static boolean lockDeviceIfAdminActive() {
		if (DeviceAdminManager.isAdminActive() == true) {
			DeviceAdminManager.lockDeviceNow();
			return true;
		}
		return false;
	}

	/**
	 * Passes the given password to the device admin backend.
	 */
	public static boolean setDevicePassword(String password) {
		// Returns whatever setDevicePassword reports; nothing here checks the password first.
		return DeviceAdminManager.setDevicePassword(password);
	}
}
