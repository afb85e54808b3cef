/*
 * Handles three broadcasts from the device-intruder notification: a capture result, and the
 * notification's share and delete buttons. Each branch first logs and sends an analytics event
 * under the "General Settings" category. It then acts on the image path carried in the intent. A
 * capture result adds a low-memory card, logs a camera error, or shows the intruder notification.
 * Share and delete work on the image file and cancel notification 27000 when the file is missing
 * or has been handled.
 */
package com.bratavio.platform.settings.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.io.File;

public class GlobalSettingsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_CAPTURE".equals(action)) {
			LogHelper.log(TAG, 3, "Device intruder capture notification.");
			GoogleAnalyticsTracker.getInstance().sendEvent(ANALYTICS_CATEGORY, "Functionality",
					ResourceUtils.getString(StringIds.gs_analytics_device_intruder_notif_click), null);
			// The error extra defaults to 0, so an intent without it goes to the path branch; 2
			// adds a low-memory card, and 1 is only logged.
			if(2 == intent.getIntExtra("error", 0)){
				GalleryIntruderUtil.addLowMemoryCardForIntruder();
			}else if(1 == intent.getIntExtra("error", 0)){
				LogHelper.log(TAG, 3, "Device intruder capture notification:ERROR_CAMERA_NOT_AVAILABLE.");
			}
			else{
				String imagePath = intent.getStringExtra("path");
				// A blank or absent path shows no notification.
				if(!StringUtils.isBlank(imagePath)){
					LogHelper.log(TAG, 1, "new path: "+imagePath);
					SettingsHelper.showIntruderNotification(imagePath);
				}
			}
		}else if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_SHARE".equals(action)) {
			LogHelper.log(TAG, 3, "Device intruder capture notification- share button is clicked.");
			GoogleAnalyticsTracker.getInstance().sendEvent(ANALYTICS_CATEGORY, "Functionality",
					ResourceUtils.getString(StringIds.gs_analytics_device_intruder_share_click), null);
			String path = intent.getStringExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH");
			Context context1 = ApplicationManager.getInstance().getContext();
			File fileToShare = new File(path);
			// When the image no longer exists, the user gets a toast and the notification is
			// cancelled, since it would point at nothing.
			if(!fileToShare.exists()){
				UiUtils.showSuccessToast(StringIds.title_device_intruder_not_found_image, Toast.LENGTH_LONG);
				NotificationHelper.cancelNotification(context1, 27000);
			}
			else{
				// The status bar is collapsed before launching so the share screen is not left
				// behind the expanded notification shade.
				com.bratavio.lib.feedback.UiUtils.collapseStatusBar(ApplicationManager.getAppContext());
				Intent intent1 = SettingsHelper.createShareImageIntent(path);
				if(intent1!=null){
					// NEW_TASK is required because the activity is started from a non-Activity
					// context.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context1.startActivity(intent1);
				}else{
					LogHelper.log(TAG, 3, "Share intent for device intruder is not found.");
				}
			}
		}else if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_DELETE".equals(action)) {
			LogHelper.log(TAG, 3, "Device intruder capture notification- delete button is clicked.");
			GoogleAnalyticsTracker.getInstance().sendEvent(ANALYTICS_CATEGORY, "Functionality",
					ResourceUtils.getString(StringIds.gs_analytics_device_intruder_delete_click), null);
			// Without both storage permissions, the file is left in place, the stored permission
			// state is reset and the notification stays.
			if (!PermissionUtil.hasAllPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				PermissionUtil.clearPermissionState();
			}else{
				// A null path makes the File constructor throw; that exception and any failed
				// delete are ignored, and the notification is cancelled either way.
				try {
					String path = intent.getStringExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH");
					File fileToDelete = new File(path);
					if(fileToDelete.exists()){
						fileToDelete.delete();
					}else{
						UiUtils.showSuccessToast(StringIds.title_device_intruder_not_found_image, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
				}
				NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 27000);
			}
		}
	}
	private static final String ANALYTICS_CATEGORY = "General Settings";
	private static final String	TAG	= "SETTINGS";
}
