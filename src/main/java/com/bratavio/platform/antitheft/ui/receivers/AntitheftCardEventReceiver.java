/*
 * Handles three intruder-image card broadcasts: a new capture, a share request and a delete
 * request. For a capture, a blank path with error code 2 adds a low-memory card. A non-blank path
 * that differs from the last one seen is stored in the static sLastImagePath and handed to
 * IntruderNotifier, so repeated broadcasts of one path notify only once while the process lives.
 * Share and delete both read the image path from the same extra and cancel notification 5001 when
 * they finish their work.
 */
package com.bratavio.platform.antitheft.ui.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.version.CalendarHelper.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntiTheftMediaManager;
import com.bratavio.platform.antitheft.backend.IntruderNotifier;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.io.IOException;

public class AntitheftCardEventReceiver extends BroadcastReceiver {

    /**
     * Built when the class first loads, from the package name of ApplicationManager's context, so
     * that context must be available by then; a package "x.y" gives "x.y.Stop".
     */
    public static final String STOP_ACTION = ApplicationManager.getInstance().getContext().getPackageName() + ".Stop";
    /**
     * Static, so it keeps the last delivered path across separate onReceive calls and lets
     * duplicate capture broadcasts be dropped.
     */
    private static String sLastImagePath;
    private static Object lock;

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogHelper.log("AT", 1, "AntitheftCardEventReceiver");
        final String action = intent.getAction();
        lock = new Object();
        // Intents with no action are ignored before any extra is read.
        if (action == null) {
            return;
        }

        if (action.equals("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE")) {
            final String imagePath = intent.getStringExtra("path");
            // Defaults to -1 when the extra is absent, so only an explicit code 2 leads to the
            // low-memory card.
            final int errorCode = intent.getIntExtra("error", -1);
            LogHelper.log("AT", 1, "old path : " + sLastImagePath + " new path:" + imagePath + "  errorCode: " + errorCode);

            if (StringUtils.isBlank(imagePath)) {
                // error code 2: image could not be saved for lack of memory
                if (errorCode == 2) {
                    GalleryIntruderUtil.addLowMemoryCardForIntruder();
                }
            } else {
                // Dedupe step: if "a.jpg" arrives twice in a row, the second broadcast fails this
                // check and IntruderNotifier is called once.
                if (!imagePath.equals(sLastImagePath)) {
                    sLastImagePath = imagePath;
                    IntruderNotifier.onIntruderCaptured(sLastImagePath);
                }
            }

        } else if (action.equals("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_SHARE")) {
            final String intruderUriString = intent.getStringExtra("KEY_AT_INTRUDER_IMAGE_PATH");
            LogHelper.log("AT", 1, "Intruder share image : " + intruderUriString);

            // A missing file gets a toast, and the notification is cancelled so it no longer
            // points at an absent image.
            if (!new StorageFile(intruderUriString).exists()) {
                UiUtils.showInfoToast(ResourceUtils.getString(AntiTheftStrings.phone_title_not_found_image), 1);
                NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 5001);
            } else {
                Intent shareIntent = AntiTheftMediaManager.createShareIntent(intruderUriString);
                if (shareIntent != null) {
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationManager.getInstance().getContext().startActivity(shareIntent);
                } else {
                    LogHelper.log("AT", Log.DEBUG, "share intent not found");
                }
            }

        } else if (action.equals("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_DELETE")) {
            // On Marshmallow and later, both storage permissions must be held; otherwise only the
            // stored permission state is cleared and nothing is deleted.
            if(DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
                PermissionUtil.clearPermissionState();
            }else {
                final String intruderUriString = intent.getStringExtra("KEY_AT_INTRUDER_IMAGE_PATH");
                LogHelper.log("AT", 1, "Intruder delete image : " + intruderUriString);
                StorageFile intruderImage = new StorageFile(intruderUriString);
                if (intruderImage.exists()) {
                    try {
                        intruderImage.delete(context);
                    } catch (IOException | StorageException e) {
                        LogHelper.log("AT", Log.ERROR, "Intruder delete image failed: " + e);
                        // Returning here skips the cancel below, so the notification stays up when
                        // deletion fails.
                        return;
                    }
                } else {

                    UiUtils.showInfoToast(ResourceUtils.getString(AntiTheftStrings.phone_title_not_found_image), 1);
                }
                // Reached after a successful delete or when the file was already gone.
                NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 5001);
            }
        }
    }
}
