/*
 * Posts and cancels battery notifications under fixed IDs: 3003 critical, 3001 full charge, 3004
 * auto-saving and 3002 low, which is only ever cancelled here. The critical and full-charge
 * methods first check SettingsFacade.isCaptureEnabled. When it is true, they play the raw alert
 * sound on a separate thread and post nothing. The remove methods cancel by the same literal IDs,
 * so any ID change has to be made in both the show and the remove method.
 */
package com.bratavio.platform.battery.alert;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.battery.AlertResources;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.utils.ResourceUtils;

public class BatteryNotificationController {

    public static void showBatteryCriticalNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: showBatteryCriticalNotification()");
        boolean isCaptureEnabled = SettingsFacade.isCaptureEnabled();
        Context context = ApplicationManager.getAppContext();
        Uri uri = Uri.parse(new StringBuilder("android.resource://").append(context.getResources().getResourcePackageName(AlertResources.battery_low_alert)).append("/").append("raw/battery_low_alert").toString());
        if (isCaptureEnabled) {
            LogHelper.log("BATTERY", 5, "BatteryNotificationController: QS notification is enabled -> only play sound, no notification");
            // The ringtone is looked up on the calling thread but played on its own thread, and
            // that thread ignores playback exceptions.
            new LowBatteryRingtoneThread(RingtoneManager.getRingtone(context, uri)).start();
            return;
        }
        // The card reuses the critical text as text, ticker and summary, and the title as
        // subtitle. It is posted through showNotificationWithCallback as a CARD, while the other
        // methods use showNotification.
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(3003);
        builder.setText((CharSequence) ResourceUtils.getString(BatteryStrings.msg_battery_notify_critical_charge_text));
        builder.setTitle(ResourceUtils.getString(BatteryStrings.msg_battery_notify_critical_charge_title));
        builder.setTicker(ResourceUtils.getString(BatteryStrings.msg_battery_notify_critical_charge_text));
        builder.setSummaryText((CharSequence) ResourceUtils.getString(BatteryStrings.msg_battery_notify_critical_charge_text));
        builder.setSubTitle(ResourceUtils.getString(BatteryStrings.msg_battery_notify_critical_charge_title));
        builder.setSound(uri, false);
        builder.setNumber(41);
        NotificationHelper.showNotificationWithCallback(context, builder, NotificationType.CARD);
    }

    public static void showChargingFullNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: showChargingFullNotification()");
        boolean isCaptureEnabled = SettingsFacade.isCaptureEnabled();
        Context context = ApplicationManager.getAppContext();
        // Same URI scheme as the critical alert, resolved against the full-charge sound resource.
        Uri uri = Uri.parse(new StringBuilder("android.resource://").append(context.getResources().getResourcePackageName(AlertResources.battery_full_alert)).append("/").append("raw/battery_full_alert").toString());
        if (isCaptureEnabled) {
            LogHelper.log("BATTERY", 5, "BatteryNotificationController: QS notification is enabled -> only play sound, no notification");
            new FullChargeRingtoneThread(RingtoneManager.getRingtone(context, uri)).start();
            return;
        }
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(3001);
        // Uses request code 3000 with an empty Intent, the same as the auto-saving notification,
        // so both content intents match under PendingIntent equality.
        builder.setContentIntent(PendingIntent.getActivity(ApplicationManager.getInstance().getContext(), 3000, new Intent(), 268435456));
        builder.setText((CharSequence) ResourceUtils.getString(BatteryStrings.msg_battery_notify_full_charge_text));
        builder.setTitle(ResourceUtils.getString(BatteryStrings.msg_battery_notify_full_charge_title));
        builder.setTicker(ResourceUtils.getString(BatteryStrings.msg_battery_notify_full_charge_title));
        builder.setSound(uri, false);
        builder.setNumber(3);
        NotificationHelper.showNotification(context, builder);
    }

    /**
     * Has no capture check and no sound, so each call posts notification 3004 regardless of
     * SettingsFacade.
     */
    public static void showAutoSavingNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: showAutoSavingNotification()");
        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(3004);
        builder.setContentIntent(PendingIntent.getActivity(ApplicationManager.getInstance().getContext(), 3000, new Intent(), 268435456));
        builder.setText((CharSequence) ResourceUtils.getString(BatteryStrings.msg_battery_notify_auto_saving_text));
        builder.setTitle(ResourceUtils.getString(BatteryStrings.msg_battery_notify_auto_saving_title));
        builder.setTicker(ResourceUtils.getString(BatteryStrings.msg_battery_notify_auto_saving_title));
        builder.setNumber(3);
        NotificationHelper.showNotification(ApplicationManager.getAppContext(), builder);
    }

    /**
     * Cancels all four IDs, including 3002, which no method here posts.
     */
    public static void removeAllNotifications() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: removeAllNotifications()");
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3003);
        NotificationHelper.cancelNotification(context, 3001);
        NotificationHelper.cancelNotification(context, 3002);
        NotificationHelper.cancelNotification(context, 3004);
    }

    public static void removeFullNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: removeFullNotification()");
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3001);
    }

    public static void removeCriticalNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: removeCriticalNotification()");
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3003);
    }

    public static void removeAutoSavingNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: removeAutoSavingNotification()");
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3004);
    }

    /**
     * Cancels ID 3002, which is posted outside this class.
     */
    public static void removeLowNotification() {
        LogHelper.log("BATTERY", 3, "BatteryNotificationController: removeLowNotification()");
        Context context = ApplicationManager.getAppContext();
        NotificationHelper.cancelNotification(context, 3002);
    }
}
