/*
 * Static helpers for the settings screens. A few methods parse localized day and AM/PM names and
 * turn a 12-hour time into a value for DateTimeUtils. The others build intents for settings,
 * password, permission and share screens, and post two notifications. The intruder-photo and
 * PIN-reset notifications both open a three-level back stack (dashboard, then menu, then the
 * target screen) through TaskStackBuilder. Neither notification is built through an activity, so
 * their intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.bratavio.platform.settings.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.utils.version.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.settings.DrawableIds;
import com.bratavio.platform.settings.SettingsResourceIds;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.activities.ScrEnterPasswordHome;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.settings.ui.contactus.ChangePasswordFragment;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingsHelper {

	/**
	 * Converts a 12-hour clock reading to 24-hour hours before DateTimeUtils turns it into
	 * milliseconds. For example, 3 with PM gives 15, 12 with AM gives 0, and 12 with PM stays 12.
	 * Any type other than 0 or 1 leaves hours as given.
	 */
	public static final long getTimeOfDay(int hours, int minutes, int type) {// type: 0 = AM, 1 = PM
		if (1 == type && hours < 12) {
			hours += 12;
		}
		if (type == 0
				&& hours == 12) {
			hours = 0;
		}
		return DateTimeUtils.hoursMinutesToMillis(hours, minutes);
	}

	/**
	 * Maps a localized day name to its number using two parallel resource arrays: the name at
	 * index i pairs with the number at index i. Matching ignores case, so "monday" and "Monday"
	 * both match. The result is -1 if the input is blank, if either array is null or empty, if the
	 * two lengths differ, or if no name matches.
	 */
	public static final int parseDayOfWeek(String day) {
		if (StringUtils.isBlank(day)) {
			return -1;
		}
		String[] dayList = ResourceUtils
				.getStringArray(SettingsResourceIds.daysNameList);

		if (null != dayList && dayList.length > 0) {
			int[] idList = ResourceUtils
					.getIntArray(SettingsResourceIds.daysNumberList);

			if (null != idList && idList.length > 0) {
				// A length mismatch would misalign names and numbers, so it is rejected rather
				// than partly searched.
				if (dayList.length != idList.length) {
					return -1;
				}
				for (int i = 0; i < dayList.length; i++) {

					if (day.equalsIgnoreCase(dayList[i])) {
						return idList[i];
					}
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * Returns 0 for the localized AM string and 1 for PM, ignoring case, and -1 for anything else.
	 * These are the same codes that getTimeOfDay takes as its type.
	 */
	public static final int parseAmPm(String day) {
		if (StringUtils.isBlank(day)) {
			return -1;
		}

		if (ResourceUtils.getString(StringIds.time_type_am).equalsIgnoreCase(
				day)) {
			return 0;
		}

		else if (ResourceUtils.getString(StringIds.time_type_pm)
				.equalsIgnoreCase(day)) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Opens the global settings screen with event source 1, nested in a Bundle under
	 * EXTRA_FRAGMENT_ARGS. NEW_TASK lets it be started from the application context rather than an
	 * activity.
	 */
	public static final Intent createGlobalSettingsIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_EVENT_SOURCE", 1);
		Intent intent = new Intent(ApplicationManager.getAppContext(),
				ScrGlobalSettings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);

		return intent;
	}

	/**
	 * Posts the intruder-photo notification with share and delete actions, only when
	 * SettingsFacade reports notifications enabled. The photo at imagePath becomes the large icon
	 * and goes to both action broadcasts. The notification is shown only if a content intent could
	 * be built.
	 */
	public static void showIntruderNotification(String imagePath) {
		// The same value serves as the notification id and as the request code for every
		// PendingIntent built for it.
		int notificationId = 27000;
		NotificationBuilder notification = null;
		boolean isNotificationEnabled = SettingsFacade.isAllNotificationSettingEnabled();
		LogHelper.log("SETTINGS", 1,
				"isNotificationEnabled: " + isNotificationEnabled);
		if (isNotificationEnabled) {
			notification = new NotificationBuilder();
			notification.setNotificationId(notificationId);
			notification.setOngoing(false);
			notification
					.setTitle(ResourceUtils
							.getString(StringIds.notification_title_intruder_found));
			notification
					.setText(ResourceUtils
							.getString(StringIds.msg_notify_title_found_device_qhintruder));
			// Notification share icon with action
			NotificationAction shareAction = new NotificationAction();
			shareAction.setTitle(ResourceUtils
					.getString(StringIds.found_device_intruder_share_btn));
			shareAction.setIcon(DrawableIds.ic_share);
			Intent sharePopup = new Intent(
					"com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_SHARE");
			sharePopup
					.putExtra(
							"KEY_DEVICE_INTRUDER_IMAGE_PATH",
							imagePath);
			Context context = ApplicationManager.getInstance().getContext();
			// Setting the package confines the broadcast to receivers in this app.
			sharePopup.setPackage(context.getPackageName());
			// Share and delete use the same request code but different actions, so they are two
			// separate PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one so it carries
			// the new image path.
			PendingIntent sharePendingIntent = PendingIntent.getBroadcast(
					context,
					notificationId, sharePopup,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			shareAction.setActionIntent(sharePendingIntent);
			notification.addAction(shareAction);

			// Notification delete icon with action
			NotificationAction deleteAction = new NotificationAction();
			deleteAction.setTitle(ResourceUtils
					.getString(StringIds.found_device_intruder_delete_btn));
			deleteAction.setIcon(DrawableIds.ic_delete_white);
			Intent deletePopup = new Intent(
					"com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_DELETE");
			deletePopup.putExtra(
					"KEY_DEVICE_INTRUDER_IMAGE_PATH",
					imagePath);
			deletePopup.setPackage(context.getPackageName());
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
					context,
					notificationId, deletePopup,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			deleteAction.setActionIntent(deletePendingIntent);
			notification.addAction(deleteAction);
			notification.setFlags(Notification.FLAG_AUTO_CANCEL);
			// BitmapFactory.decodeFile returns null if the file can't be decoded, and then the
			// call gets no image.
			notification.setRawLargeIcon(BitmapFactory.decodeFile(imagePath));
			notification
					.setTicker(ResourceUtils
							.getString(StringIds.msg_notify_title_found_device_qhintruder));

			PendingIntent launchInBackStack = createBackStackPendingIntent();
			// With no gallery intent there is no content intent, so nothing is posted at all, not
			// even the action buttons.
			if (launchInBackStack != null) {
				notification.setContentIntent(launchInBackStack);
				// VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
				notification.setVisibility(Notification.VISIBILITY_PRIVATE);
				NotificationHelper.showNotification(context, notification);
			}
		}
	}

	/**
	 * Builds a pending intent that opens the device intruder gallery with the
	 * dashboard and menu screens below it on the back stack.
	 */
	public static final PendingIntent createBackStackPendingIntent() {
		TaskStackBuilder stackbuilder = null;
		PendingIntent launchInBackStack = null;
		// Returns null when GalleryIntruderUtil has no gallery intent, and callers must check for
		// that.
		Intent intent = GalleryIntruderUtil.getIntruderGalleryIntent();
		if (intent != null) {
			intent.putExtra("keyFolder",
					".Device");
			intent.putExtra("keyScreenTitle",
					ResourceUtils
							.getString(StringIds.gs_device_intruder_gallery_title));
			intent.putExtra(
					"EXTRA_IS_PASSWORD_PROTECTED", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent menuIntent = new Intent(ApplicationManager.getInstance()
					.getContext(), ScrMenuActivity.class);
			menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			Intent mainActivityIntent = new Intent(
					ApplicationManager.getInstance().getContext(),
					ScrDashboard.class);
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			stackbuilder = TaskStackBuilder.create(
					ApplicationManager.getInstance().getContext());
			// The order of addNextIntent sets the back stack: dashboard at the bottom, menu next,
			// gallery on top, so Back from the gallery goes to the menu.
			stackbuilder.addNextIntent(mainActivityIntent);
			stackbuilder.addNextIntent(menuIntent);
			stackbuilder.addNextIntent(intent);
			// Request code 27000 matches the intruder notification id, and FLAG_CANCEL_CURRENT
			// replaces any earlier stack intent with this one.
			launchInBackStack = stackbuilder.getPendingIntent(27000,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return launchInBackStack;
	}

	public static Intent createShareImageIntent(final String imagePath) {
		ArrayList<Uri> attachment = new ArrayList<Uri>();
		String urlPrefix = "file://";
		File file = new File(imagePath);
		urlPrefix += file;
		attachment.add(Uri.parse(urlPrefix));
		ArrayList<String> recipients = new ArrayList<String>();
		// This list is set as excludedPackages, not as mail recipients.
		recipients.add("com.bratavio");
		FeedbackReport fReport = new FeedbackReport();
		fReport.subject = ResourceUtils
				.getString(StringIds.title_found_device_intruder);
		fReport.chooserTitle = ResourceUtils
				.getString(StringIds.msg_send_log_share_via);
		fReport.mimeType = "image/*";
		fReport.action = Intent.ACTION_SEND_MULTIPLE;
		fReport.excludedPackages = recipients;
		fReport.attachments = attachment;
		Intent sendLogIntent = UiUtils.createChooserIntentIfAny(
				ApplicationManager.getAppContext(), fReport);
		return sendLogIntent;
	}

	/**
	 * Opens ChangePasswordFragment inside BaseActionBarActivity with event source 3. The fragment
	 * is named by class and its arguments go under EXTRA_FRAGMENT_ARGS.
	 */
	public static final Intent createSettingsFragmentIntent(Context context) {
		final Bundle bundle = new Bundle();
		bundle.putInt("KEY_EVENT_SOURCE", 3);
		final Intent intent = new Intent(context, BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME",
				ChangePasswordFragment.class.getName());
		intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
		return intent;
	}

	public static final Intent createPasswordIntent(Context context) {
		final Intent intent = new Intent(context, ScrEnterPasswordHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it returns the permission wizard intent,
	 * with the list under requestedPermissionsKey inside EXTRA_FRAGMENT_ARGS.
	 */
	public static final Intent createStringListIntent(final Context context,
			ArrayList<String> permissionlist) {
		Intent intent = null;
		if (permissionlist != null && permissionlist.size() > 0) {
			intent = PermissionUtil.createPermissionWizardIntent(context);

			Bundle b = new Bundle();
			b.putStringArrayList(PermissionUtil.requestedPermissionsKey,
					permissionlist);
			intent.putExtra("EXTRA_FRAGMENT_ARGS", b);
		}
		return intent;
	}

	/**
	 * Scans the boolean array stored under permissionStatusKey and returns true at the first false
	 * entry. An empty array yields false. The intent must carry that array.
	 */
	public static final boolean hasUncheckedItem(Intent intent,
			ArrayList<String> permissionlist) {
		boolean isUnchecked = false;
		boolean[] statusArray = intent
				.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

		for (int i = 0; i < statusArray.length; i++) {
			if (!statusArray[i]) {
				isUnchecked = true;
				break;
			}
		}
		return isUnchecked;
	}

	/**
	 * Posts an ongoing PIN-reset notification. It opens the change-password fragment above the
	 * dashboard and the menu.
	 */
	public static void showPinResetNotification(Context context) {
		NotificationBuilder notification = new NotificationBuilder();
		int notificationId = 50000;

		notification.setNotificationId(notificationId);
		// The notification is ongoing, so the user can't swipe it away; FLAG_AUTO_CANCEL still
		// removes it once it is tapped.
		notification.setOngoing(true);
		notification
				.setText(ResourceUtils
						.getString(StringIds.msg_gs_notification_reset_pin));

		// Notification title
		notification.setTitle(ResourceUtils.getString(StringIds.app_name));

		Intent intent = SettingsHelper.createSettingsFragmentIntent(context);
		// setFlags replaces any flags that createSettingsFragmentIntent set before SINGLE_TOP is
		// added.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent menuIntent = new Intent(ApplicationManager.getInstance()
				.getContext(), ScrMenuActivity.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent mainActivityIntent = new Intent(ApplicationManager
				.getInstance().getContext(), ScrDashboard.class);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		TaskStackBuilder stackbuilder = TaskStackBuilder
				.create(ApplicationManager.getInstance()
						.getContext());
		stackbuilder.addNextIntent(mainActivityIntent);
		stackbuilder.addNextIntent(menuIntent);
		stackbuilder.addNextIntent(intent);
		// The request code 50000 matches the notification id, so it is kept apart from the
		// intruder notification's 27000 stack intent.
		PendingIntent resultPendingIntent = stackbuilder
				.getPendingIntent(notificationId,
						PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setContentIntent(resultPendingIntent);
		notification.setFlags(Notification.FLAG_AUTO_CANCEL);
		notification
				.setTicker(ResourceUtils
						.getString(StringIds.msg_gs_notif_ticker_reset_pin));
		NotificationHelper.showNotification(context.getApplicationContext(),
				notification);
	}
}
