/*
 * Static helpers for the private-contact vault's SMS handling. They classify a phone number into a
 * numeric category, map that category to a do-not-disturb message, and keep private SMS and sender
 * counts in the "PrivateSmsSharedPreference" file. handleVaultEvent is the path for incoming vault
 * SMS entries: for type 1 entries it records the sender and shows notification 4000 when setting
 * index 6 is set, then forwards every non-null entry through ApplicationManager.notifyEvent.
 * Notification texts are built from the stored counts, so showNotification increments the SMS
 * count before building them. clearPrivateSmsData and cancelNotifications reset the stored counts
 * and dismiss notifications 4000 and 4001.
 */
package com.bratavio.platform.privacyprotection.privatesms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.version.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.privacyprotection.QuantityStringIds;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.contactsvault.CallLogEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.SmsEntry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrivacyProtectionHelper {

	/**
	 * Sender uid checked in handleVaultEvent; while it equals an incoming uid, that sender is not
	 * recorded and no notification is shown. It starts as null, so it never matches a non-null uid
	 * until it is assigned.
	 */
	public static  String lastSmsSender = null;

	public static boolean isPrivateContactLimitReached(int count){
        int oldCount = ContactsVaultSdk.getCount();

		LogHelper.log("PRIVACY PROTECTION",
				1, "PrivacyProtectionHelper : isPrivateContactLimitReached() : old count : " + oldCount + " count: "
                        + count );

		// The limit counts contacts already stored plus those about to be added. For example, 48
		// stored + 2 new = 50 is already at the limit, while 48 + 1 = 49 is not.
		if(oldCount+count >=50)
			return true;
        return false;
	}

	/**
	 * Category codes: 1 accepted (also returned for null or blank input), 6 too short, 2 too long,
	 * 5 invalid, 4 already private, 3 blocked. Checks run in that order and the first match wins,
	 * so a 25-character private number yields 2, not 4. These are the codes getDndMessage switches
	 * on.
	 */
	public static int classifyPhoneNumber(String phoneNumber) {

		int resultInt = 1;

		if (!StringUtils.isBlank(phoneNumber)) {

			int phoneNumberLength;
			// Only the length is taken from the trimmed string; the later checks receive the
			// untrimmed number. For example, "  12 " trims to length 2 and gives category 6.
			phoneNumberLength = phoneNumber.trim().length();

			LogHelper.log("PRIVACY PROTECTION",
					1, "Phone Number : " + phoneNumber.trim() + " "
							+ "Phone number length: " + " " + phoneNumberLength);

			if (phoneNumberLength < 3)
				resultInt = 6;
			else if (phoneNumberLength > 20)
				resultInt = 2;
			else if (!isValidPhoneNumber(phoneNumber))
				resultInt = 5;
			else if (ContactsVaultSdk.isNumberPrivate(phoneNumber))
				resultInt = 4;
			else if (isBlockedNumber(phoneNumber))
				resultInt = 3;
		}
		return resultInt;
	}

	// Logic to check for a valid phone number
	public static boolean isValidPhoneNumber(String phoneNumber) {
		if (StringUtils.isBlank(phoneNumber)) {
			return false;
		} else {
            // Separators are removed by PhoneNumbers.stripSeparators before
            // PhoneNumberUtils.isGlobalPhoneNumber tests what remains.
            String stripPhoneNumber = PhoneNumbers.stripSeparators(phoneNumber);
            return PhoneNumberUtils.isGlobalPhoneNumber(stripPhoneNumber);
        }
	}

	// Logic to check whether the number is in the block list
	private static boolean isBlockedNumber(String phoneNumber) {
		if (StringUtils.isBlank(phoneNumber)) {
            return false;
        } else {
			// The blank guard keeps empty input from reaching the block-list lookup; such input is
			// reported as not blocked.
			return CallBlockUtil.isNumberBlocked(phoneNumber);
		}
	}

	/**
	 * Service API to get the DND message string for a number category
	 */
	public static String getDndMessage(int category) {
		int messageId;
		// Category 1 and any unknown code fall through to the default, the invalid-number message.
		switch (category) {
		case 2:
			messageId = StringRes.phone_msg_dnd_number_long;
			break;
		case 3:
			messageId = StringRes.phone_lbl_dnd_present_in_blacklist;
			break;
		case 4:
			messageId = StringRes.phone_lbl_dnd_present_in_pp_list;
			break;
		case 5:
			messageId = StringRes.phone_lbl_dnd_invalid_number;
			break;
		case 6:
			messageId = StringRes.phone_msg_dnd_number_short;
			break;
		default:
			messageId = StringRes.phone_lbl_dnd_invalid_number;
			break;
		}
		return ResourceUtils.getString(messageId);
	}


	/**
	 * Setting Private Sms count into shared preference
	 */
	public static void setPrivateSmsCount(int privateSmsCount) {
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the new count is on disk
		// before the method returns.
		SharedPreferences settings = ApplicationManager.getInstance().getContext().getSharedPreferences(
				"PrivateSmsSharedPreference", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("KEY_PRIVATE_SMS_COUNT", privateSmsCount);
		editor.commit();
	}

	/**
	 * Retrieve Private Sms Count from shared preference
	 */
	private static int getPrivateSmsCount() {
		 SharedPreferences settings = ApplicationManager.getInstance().getContext().getSharedPreferences(
                "PrivateSmsSharedPreference", 0);

		// Returns 0 when the count was never set or after clearPrivateSmsData.
		return settings.getInt("KEY_PRIVATE_SMS_COUNT", 0);
	}

	/**
	 * Reset Private Sms Data From Shared preference
	 */
	public static void clearPrivateSmsData() {
		SharedPreferences settings = ApplicationManager.getInstance().getContext().getSharedPreferences(
                "PrivateSmsSharedPreference", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing removes every key in the file: the SMS count, the sender set and any per-number
		// keys. Both counts therefore start over.
		editor.clear();
		editor.commit();
	}

	/**
	 * Adds Private Sender Phone Number in shared preference
	 */
	 @SuppressLint("NewApi")
	public static void addPrivateSender( String strPhoneNumber ) {
		if (!StringUtils.isBlank(strPhoneNumber)) {
            SharedPreferences settings = ApplicationManager.getInstance().getContext().getSharedPreferences(
                    "PrivateSmsSharedPreference", 0);
            SharedPreferences.Editor editor = settings.edit();

            // On API 11 and later, senders are kept as a string set, so repeated numbers collapse
            // into one entry. Older devices store each number as its own int key in the same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The set returned by the preferences must not be modified, so work on a copy
                Set<String> stringSet = new HashSet<String>(settings.getStringSet("PrivateSenderCount", new HashSet<String>()));
                stringSet.add( strPhoneNumber );
                editor.putStringSet( "PrivateSenderCount", stringSet );
            } else {
                editor.putInt(strPhoneNumber, 0);
            }
            editor.commit();
		}
	}

	/**
	 * Retrieves Private sender count
	 */
	@SuppressLint("NewApi")
	private static int getPrivateSenderCount() {
        SharedPreferences settings = ApplicationManager.getInstance().getContext().getSharedPreferences(
				"PrivateSmsSharedPreference", 0);
		// This default of 1 is always overwritten by one of the two branches below.
		int count = 1;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            Set<String> stringSet = settings.getStringSet( "PrivateSenderCount", new HashSet<String>());
            // The set size is the number of distinct senders, and 0 if none have been added.
            count = stringSet.size();
        } else {
            Map<String, ?> settingsMap = settings.getAll();
            // On older devices getAll also includes KEY_PRIVATE_SMS_COUNT. With that key plus one
            // sender the map has 2 entries, giving 1; with two or more senders it has at least 3,
            // giving 2. The result only tells one sender from several, which is enough to pick the
            // plural form.
            count = (settingsMap.size() >= 3) ? 2 : 1;
        }

		return count;
	}

    public static void showNotification() {

		LogHelper.log("PRIVACY PROTECTION",
                3,
				"PrivacyProtectionHelper : showNotification()");

		// The increment happens before the texts are built, so they include this message: a stored
		// 2 becomes 3, and the text reports 3.
		setPrivateSmsCount(getPrivateSmsCount() + 1);

		NotificationBuilder notificationBuilder = new NotificationBuilder();

		// A fixed id makes each new notification replace the previous one, and lets
		// cancelNotifications remove it.
		notificationBuilder
				.setNotificationId(4000);

		notificationBuilder.setText(getNotificationText());

		notificationBuilder
				.setTitle(ResourceUtils.getString(
                        StringRes.lbl_Notification_title));

		notificationBuilder.setTicker(getNotificationSummary());

		notificationBuilder
				.setSubTitle(ResourceUtils.getString(
                        StringRes.lbl_Notification_title));

		notificationBuilder.setSummaryText(getNotificationText());

		notificationBuilder.setNumber(
                3);

		NotificationHelper.showNotificationWithCallback(
				ApplicationManager.getInstance().getContext(), notificationBuilder,
				NotificationType.INFORMATION);
	}

	/**
	 * Builds up Notification text depend upon number of private sms and senders
	 */
	private static String getNotificationText() {
		Context context = ApplicationManager.getInstance().getContext();

		// The quantity strings pick their plural form from the SMS and sender counts. The format
		// string then receives, in order, the SMS count, the blocked-message phrase and the
		// private-numbers phrase.
		String blockedMessage = context.getResources().getQuantityString(
                QuantityStringIds.phone_lbl_dnd_blocked_message,
				getPrivateSmsCount());
		String privateNumber = context.getResources()
				.getQuantityString(
                        QuantityStringIds.phone_lbl_dnd_pp_private_numbers,
						getPrivateSenderCount());

		String notifText = String
				.format(ResourceUtils.getString(StringRes.phone_msg_notif_dnd_private_sms_description),
						getPrivateSmsCount(), blockedMessage, privateNumber);

		return notifText;
	}

	/**
	 * Builds up Notification ticker text depend upon number of private sms and senders
	 */
	private static String getNotificationSummary() {
		// Built like getNotificationText but from the msg_notification_private_sms template;
		// showNotification uses the result as the ticker.
		Context context = ApplicationManager.getInstance().getContext();

		String blockedMessage = context.getResources().getQuantityString(
                QuantityStringIds.phone_lbl_dnd_blocked_message,
				getPrivateSmsCount());
		String privateNumber = context.getResources()
				.getQuantityString(
                        QuantityStringIds.phone_lbl_dnd_pp_private_numbers,
						getPrivateSenderCount());

		String notifSummary = String.format(ResourceUtils.getString(StringRes.msg_notification_private_sms),
				getPrivateSmsCount(), blockedMessage, privateNumber);

		return notifSummary;
	}

    // Notifies about a new private SMS and forwards it to the application
    public static void handleVaultEvent(SmsEntry smsEntry) {
        // A null entry is ignored: no notification and no forwarding.
        if(smsEntry != null) {

            // Only type 1 entries can trigger the sender bookkeeping and notification; entries of
            // every other type are only forwarded.
            if(smsEntry.getSmsType() == 1) {
                String uid = smsEntry.getUid();

                // Setting index 6 gates both the sender record and the notification, so while it
                // is off the counts for senders do not change.
                if (SettingsFacade.isIndexSet(6)
                        && !uid.equals(PrivacyProtectionHelper.lastSmsSender)) {
                    PrivacyProtectionHelper.addPrivateSender(uid);
                    PrivacyProtectionHelper.showNotification();
                }
            }
            // Forwarding happens whether or not a notification was shown, with event 10 and code
            // 62 for SMS entries.
            ApplicationManager.getInstance().notifyEvent(
                    10, smsEntry, 62);

        }
    }

    public static void forwardVaultMessage(CallLogEntry callLogEntry) {
		// Call log entries use the same event 10 with code 63; they do not touch the counts or
		// show a notification.
		ApplicationManager.getInstance().notifyEvent(
                10, callLogEntry, 63);
	}

	public static void notifyMaxLimitReached(){
		showMaxLimitReachedNotification();
	}

	public static void showMaxLimitReachedNotification() {

		LogHelper.log("PRIVACY PROTECTION",
                3,
				"PrivacyProtectionHelper : showNotificationMaxLimitReached");

		// The same setting index 6 that gates the private SMS notification also gates this one.
		if (SettingsFacade.isIndexSet(6)) {

			NotificationBuilder notificationBuilder = new NotificationBuilder();

			// Id 4001 differs from the private SMS notification's 4000, so both can be shown at
			// once and are cancelled separately.
			notificationBuilder
					.setNotificationId(4001);

			String notifText = ResourceUtils.getString(StringRes.msg_notification_private_sms_max_limit_reached_description);

			notificationBuilder.setTitle(ResourceUtils.getString(StringRes.msg_notification_private_sms_max_limit_reached_title));

			notificationBuilder.setTicker(notifText);

			notificationBuilder.setText(notifText);

			notificationBuilder.setSubTitle(ResourceUtils.getString(StringRes.msg_notification_private_sms_max_limit_reached_title));

			notificationBuilder.setSummaryText(notifText);

			NotificationHelper.showNotificationWithCallback(
					ApplicationManager.getAppContext(), notificationBuilder,
					NotificationType.INFORMATION);
		}
	}

	/**
	 * Dismisses both notifications this class posts; the stored counts are left unchanged and need
	 * clearPrivateSmsData to reset.
	 */
	public static void cancelNotifications() {
		Context context = ApplicationManager.getInstance().getContext();

		// Cancel PP Blocked Msg Notification
		NotificationHelper.cancelNotification(context,
				4000);

		// Cancel PP max limit msg notification
		NotificationHelper.cancelNotification(context,
				4001);
	}
}
