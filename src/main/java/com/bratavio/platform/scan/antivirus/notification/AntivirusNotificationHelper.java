/*
 * Posts and clears two ongoing antivirus notifications: one for detected threats and one for an
 * update, each keyed by a fixed id. handleAction maps an id to the matching builder method.
 * removeNotification passes the same id to NotificationHelper.cancelNotification. For the threats
 * notification, 29008 is both the PendingIntent request code and the notification id. Both
 * builders return early unless SettingsFacade reports index 9 set. The class also holds the shared
 * StatusChecker runnable and the Handler that StatusChecker reposts itself on.
 */
package com.bratavio.platform.scan.antivirus.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.scan.NotificationIcons;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;

public class AntivirusNotificationHelper {

    /**
     * One shared StatusChecker instance, so repeated posting on handler always reuses the same
     * object.
     */
    static Runnable statusChecker = new StatusChecker();
    /**
     * StatusChecker calls postDelayed on this Handler, so it must be non-null whenever
     * StatusChecker runs and isSupported returns true.
     */
    static Handler handler;

    public static boolean isSupported(Context context) {
        return true;
    }

    static void showResult(int threatsSize) {
    }

    /**
     * 29008 shows the threats notification and 29009 the update notification; any other id is
     * ignored.
     */
    public static void handleAction(int pendingIntentId) {
        switch (pendingIntentId) {
            case 29008:
                showThreatsNotification();
                break;
            case 29009:
                showUpdateNotification();
                break;
            default:
                break;
        }

    }
    
    public static void removeNotification(int pendingIntentId) {
    	 LogHelper.log("SCANNER", 3,
                 "AntivirusNotificationHelper: removeNotification() : notificationID: " + pendingIntentId);
    	 NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), pendingIntentId);
    
    }
    
    

    /**
     * Builds from a custom RemoteViews layout whose title, subtitle and icon are filled before
     * build; a tap sends a broadcast with action ACTION_ANTI_VIRUS_GLOBAL_DIALOG.
     */
    private static void showThreatsNotification() {
        boolean isEnabled = SettingsFacade.isIndexSet(9);
        if (isEnabled == false) {
            return;
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                ApplicationManager.getInstance().getContext());

        final RemoteViews expandedView = new RemoteViews(ApplicationManager
                .getInstance().getContext().getPackageName(),
                ScanLayouts.notification_threats_deteted);
        mBuilder.setContent(expandedView);
        Intent resultIntent = new Intent();
        resultIntent
                .setAction("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG");
        Bundle info = new Bundle();
        info.putInt("VIRUS_TYPE", 3);
        resultIntent.putExtra("EXTRA_FRAGMENT_ARGS", info);
        // Request code 29008 with FLAG_UPDATE_CURRENT reuses the same broadcast PendingIntent on
        // every call and replaces its extras, so the receiver gets the bundle from the latest
        // call.
        PendingIntent resultPending = PendingIntent.getBroadcast(
                ApplicationManager.getInstance().getContext(), 29008,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPending);

        expandedView.setTextViewText(ViewIds.tvTitle,
                ResourceUtils.getString(ScanConstants.lbl_av_vulnerability_notification_title));
        expandedView
                .setTextViewText(
                        ViewIds.tvSubTitle,
                        ResourceUtils
                                .getString(ScanConstants.lbl_av_vulnerability_notification_subtitle));

        expandedView.setImageViewResource(ViewIds.ivIcon, NotificationIcons.ic_notification_tray_gray);

        mBuilder.setSmallIcon(NotificationIcons.ic_notification_status_red);
        // 1 is NotificationCompat's PRIORITY_HIGH.
        mBuilder.setPriority(1);
        final Notification notification = mBuilder.build();

        // The RemoteViews is set again on the built notification. The ongoing and no-clear flags
        // stop the user from swiping it away, so it stays until removeNotification(29008) is
        // called.
        notification.contentView = expandedView;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        NotificationManager mNotificationManager = (NotificationManager) ApplicationManager
                .getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with a null tag under id 29008, so a second call replaces the shown notification
        // instead of adding another.
        mNotificationManager.notify(null, 29008,
                notification);
    }

    private static void showUpdateNotification() {
        boolean isEnabled = SettingsFacade.isIndexSet(9);
        if (isEnabled == false) {
            return;
        }

        NotificationBuilder notificationBuilder = new NotificationBuilder();

        notificationBuilder
                .setText((CharSequence) ResourceUtils.getString(ScanConstants.lbl_av_update_notification_subtext));
        notificationBuilder
                .setTitle(ResourceUtils.getString(ScanConstants.lbl_av_update_notification_title));
        notificationBuilder
                .setTicker(ResourceUtils.getString(ScanConstants.lbl_av_update_notification_title));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setNotificationId(29009);
        notificationBuilder.setFlags(Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR);

        /* Click on notification will lead to update screen */
        Intent updateIntent = LicenseHelper
                .createUpdateVdbIntent(ApplicationManager.getAppContext());
        // createUpdateVdbIntent may return null, in which case no content intent is set.
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, outside any
        // existing activity task.
        if (updateIntent != null) {
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    ApplicationManager.getInstance().getContext(), 3000,
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(updatePendingIntent);
        }

        NotificationHelper.showNotification(
                ApplicationManager.getInstance().getContext(), notificationBuilder);
    }

}
