package com.bratavio.platform.rdm.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.rdm.ui.dialog.GcmErrorDialogFragment;
import com.bratavio.platform.rdm.ui.dialog.OtpDescriptionDialog;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Remote management's push side: the push id sent to the activation server, the notification
 * shown when push registration failed, and the OTP that the web console sent.
 */
public class PushHelper {

    private static final int GCM_ERROR_NOTIFICATION_ID = 7510;

    private static final PushHelper instance = new PushHelper();

    private static volatile boolean activationUpdated;

    public static PushHelper getInstance() {
        return instance;
    }

    public static void setActivationUpdated(boolean updated) {
        activationUpdated = updated;
    }

    public static boolean isActivationUpdated() {
        return activationUpdated;
    }

    /** Sends the new push id to the activation server; the flag is set when the server stored it. */
    public static void updateGcmIdOnActivationServer(String gcmId) {
        boolean stored = LicenseManager.getInstance().updateGcmId(gcmId);
        LogHelper.log("PUSH NOTIFICATION", 3, "PushHelper.updateGcmIdOnActivationServer(): " + stored);
        setActivationUpdated(stored);
    }

    public static void showGcmErrorNotification() {
        Context context = ApplicationManager.getAppContext();
        String message = ResourceUtils.getString(PushControlMessages.phone_msg_push_gcm_registration_error);
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(GCM_ERROR_NOTIFICATION_ID);
        builder.setTitle(ResourceUtils.getString(PushControlMessages.app_name));
        builder.setText(message);
        builder.setTicker(message);
        builder.setSmallIcon(AntiTheftDrawables.ic_appicon);
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, GCM_ERROR_NOTIFICATION_ID,
                dialogIntent(context, GcmErrorDialogFragment.class, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationHelper.showNotification(context, builder);
    }

    public static void cancelGcmErrorNotification() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), GCM_ERROR_NOTIFICATION_ID);
    }

    /** Shows the OTP that the web console sent, over whatever is on screen. */
    public void showOtpDialog(String otp) {
        Context context = ApplicationManager.getAppContext();
        context.startActivity(dialogIntent(context, OtpDescriptionDialog.class, otp)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent dialogIntent(Context context, Class<?> dialog, String message) {
        Bundle args = new Bundle();
        args.putString("MESSAGE_TEXT", message);
        return new Intent(context, ScrCBDialogTransperantActivity.class)
                .putExtra("EXTRA_DIALOG_FRAGMENT_NAME", dialog.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
    }
}
