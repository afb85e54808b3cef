/*
 * Helpers for the settings screens. They store the PIN through GeneralSettings and a numeric
 * one-time password (OTP) in SecurePrefs under PrefGeneralSettings/oneTimePassword.
 * generateOneTimePassword creates an OTP only when none is stored. So wipeDevice and
 * sendPasswordToContact, which call it first, reuse an existing code until clearOtpIfMatches
 * clears it. Other methods turn the device-admin request on or off, read feature and notification
 * flags, build the support-hours text from resources and list Google account names.
 */
package com.bratavio.platform.settings.backend;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.settings.SettingsResourceIds;
import com.bratavio.platform.settings.SettingsResourceIds2;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.settings.ui.activities.DeviceAdminHelperActivity;
import com.bratavio.platform.utils.AccountUtil;
import com.bratavio.platform.utils.ResourceUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SettingsUtils {

	public static boolean adminActivationPending = false;
	public static int sessionCounter = 0;
	public static boolean featureEnabled = true;

	/**
	 * Stores the new PIN. The stored OTP is always cleared; the configure-PIN card (83) is removed
	 * only when a PIN was stored (a blank one is not).
	 */
	public static void clearOtpIfMatches(String password) {
		if (GeneralSettings.setPassword(password)) {
			DashboardCardManager.getInstance().removeCard(83);
		}
		setOneTimePassword("");
	}

	public static String getPassword() {
		return GeneralSettings.getPassword();
	}

	public static boolean matchesStoredPin(String pin) {
		String str = GeneralSettings.getPassword();
		// A null stored PIN gives false, while a null pin argument throws NullPointerException.
		return pin.equals(str);
	}

	public static boolean matchesOneTimePassword(String passwordToMatch) {
		String oneTimePassword = getOneTimePassword();
		// A null or blank stored OTP never matches, so an empty input cannot unlock anything after
		// the OTP has been cleared.
		if (StringUtils.isBlank(oneTimePassword)) {
			return false;
		}
		return passwordToMatch.equals(oneTimePassword);
	}

	public static void generateOneTimePassword() {
		String oneTimePassword = getOneTimePassword();
		if (StringUtils.isBlank(oneTimePassword)) {
			// The same length resource is returned by getSecretCodeMaxLength.
			int length = ResourceUtils.getInteger(SettingsResourceIds2.secret_code_max_length);
			StringBuilder builder = new StringBuilder();
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < length; i++) {
				// Each character is a digit from 0 to 9, and leading zeros are kept. For example,
				// a length of 4 with draws 0, 7, 3, 0 gives "0730". With a length of 0 or less an
				// empty string is stored, which counts as blank, so the next call generates again.
				int toAppend = random.nextInt(10);
				builder.append(toAppend);
			}
			setOneTimePassword(builder.toString());
		}
	}

	public static void wipeDevice() {
		// The OTP is stored before the background work starts, and any failure to start that work
		// is silently ignored.
		generateOneTimePassword();
		try {
			AntitheftUtil.startBackgroundThread();
		} catch (Exception e) {
		}
	}

	public static final void sendPasswordToContact(IContact contact) {
		// This ensures an OTP exists before the SMS thread is created, and any failure to start
		// the thread is swallowed.
		generateOneTimePassword();
		try {
			sendOtpSmsAsync(contact);
		} catch (Exception e) {
		}
	}

	public static String getOneTimePassword() {
		Context context = ApplicationManager.getAppContext();
		return SecurePrefs.getString2(context, "PrefGeneralSettings", "oneTimePassword", (String) null);
	}

	public static void setOneTimePassword(String password) {
		Context context = ApplicationManager.getAppContext();
		SecurePrefs.putString2(context, "PrefGeneralSettings", "oneTimePassword", password);
	}

	public static void setLockEnabled(boolean enabled) {
		GeneralSettings.setAutoImageCaptureEnabled(enabled);
		// After changing the flag, event 5 is sent with no payload and value 64.
		ApplicationManager.getInstance().notifyEvent(5, (Object) null, 64);
	}

	public static void setPinRequired(boolean notificationsEnabled) {
		GeneralSettings.setAllNotificationSettingEnabled(notificationsEnabled);
	}

	public static boolean isOptionAllowed(int id) {
		// Both must hold: the global notification setting and the per-id feature flag. If either
		// is off, the result is false.
		if (GeneralSettings.isAllNotificationSettingEnabled() && GeneralSettings.isFeatureEnabled(id)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isOptionEnabled(int id) {
		return GeneralSettings.isFeatureEnabled(id);
	}

	public static String[] getSupportContactNumbers() {
		return ResourceUtils.getStringArray(SettingsResourceIds.support_contact_numbers);
	}

	public static String[] getInternationalSupportContactNumbers() {
		return ResourceUtils.getStringArray(SettingsResourceIds.international_support_contact_numbers);
	}

	public static String getSupportHoursText() {
		String startDay = ResourceUtils.getString(StringIds.support_from_day);
		String endDay = ResourceUtils.getString(StringIds.support_to_day);
		int startHours = ResourceUtils.getInteger(SettingsResourceIds2.support_from_time_hours);
		int startMinutes = ResourceUtils.getInteger(SettingsResourceIds2.support_from_time_minutes);
		int endHours = ResourceUtils.getInteger(SettingsResourceIds2.support_to_time_hours);
		int endMinutes = ResourceUtils.getInteger(SettingsResourceIds2.support_to_time_minutes);
		String startAmPm = ResourceUtils.getString(StringIds.support_from_time_type);
		String endAmPm = ResourceUtils.getString(StringIds.support_to_time_type);
		String timeZone = ResourceUtils.getString(StringIds.support_time_zone);
		// The nine resource values are passed in the order buildTimeRangeText expects: days, then
		// start time, then end time, then time zone.
		String hoursText = UninstallProtectionHelper.buildTimeRangeText(startDay, endDay, startHours, startMinutes, startAmPm, endHours, endMinutes, endAmPm, timeZone);
		return hoursText;
	}

	public static int getSecretCodeMaxLength() {
		return ResourceUtils.getInteger(SettingsResourceIds2.secret_code_max_length);
	}

	public static void setDeviceAdminActive(boolean enabled) {
		if (enabled) {
			// The receiver component is enabled first, so the admin request started below has an
			// enabled component to target.
			DeviceAdminManager.enableAdminReceiver();
			Context context = ApplicationManager.getInstance().getContext();
			Intent intent = new Intent(context, DeviceAdminHelperActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the context used may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String deviceAdminIntent = "android.app.action.ADD_DEVICE_ADMIN";
			// The ADD_DEVICE_ADMIN action string travels as an extra named "action" for
			// DeviceAdminHelperActivity to read.
			intent.putExtra("action", deviceAdminIntent);
			Context context2 = ApplicationManager.getInstance().getContext();
			context2.startActivity(intent);
		} else {
			// Disabling removes any active admin and then disables the receiver component.
			DeviceAdminManager.disableAdminReceiver();
		}
	}

	/**
	 * Returns GeneralSettings.isPasswordChanged. An analytics event is sent each time that is
	 * true, and the notification appears only when showNotification is set.
	 */
	public static boolean checkPinCorrupted(boolean showNotification) {
		boolean corrupted = false;
		boolean passwordChanged = GeneralSettings.isPasswordChanged();
		if (passwordChanged) {
			GoogleAnalyticsTracker instance = GoogleAnalyticsTracker.getInstance();
			String settingsCategory = "General Settings";
			String functionalityAction = "Functionality";
			String pinCorruptLabel = ResourceUtils.getString(StringIds.gs_analytics_pin_corrupted);
			instance.sendEvent(settingsCategory, functionalityAction, pinCorruptLabel, null);
			if (showNotification) {
				Context context = ApplicationManager.getAppContext();
				SettingsHelper.showPinResetNotification(context);
			}
			corrupted = true;
		}
		return corrupted;
	}

	final static String buildOtpSmsMessage(String otp) {
		// The OTP is the only format argument placed into the SMS text resource.
		String formattedMsg = ResourceUtils.getFormattedString(StringIds.phone_msg_settings_otp_sms, new Object[]{otp});
		return formattedMsg;
	}

	private static void sendOtpSmsAsync(IContact contact) {
		SendOtpSmsThread thread = new SendOtpSmsThread(contact);
		thread.start();
	}

	/**
	 * The list is never null; it is empty when AccountUtil returns null or no accounts, and
	 * otherwise keeps the account order.
	 */
	public static final ArrayList<String> getAccountNames(Context context) {
		ArrayList<String> accountNames = new ArrayList<String>();
		Account[] googleAccounts = AccountUtil.getGoogleAccounts(context);
		if (googleAccounts != null && googleAccounts.length > 0) {
			for (int i = 0; i < googleAccounts.length; i++) {
				accountNames.add(googleAccounts[i].name);
			}
		}
		return accountNames;
	}
}
