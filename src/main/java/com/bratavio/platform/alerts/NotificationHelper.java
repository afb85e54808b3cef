/*
 * Static pass-throughs for showing, cancelling and clearing notifications. Each goes through
 * QhNotificationManager.getInstance() and passes the caller's Context on unchanged.
 */
package com.bratavio.platform.alerts;

import android.content.Context;

import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.notification.manager.QhNotificationManager;

/**
 * Static helper for notification display.
 */
public class NotificationHelper {

    public static void clearNotifications(Context ctx) {
        QhNotificationManager.getInstance().cancelAllNotifications(ctx);
    }

    public static void showNotification(Context ctx, NotificationBuilder builder) {
        QhNotificationManager.getInstance().showNotification(ctx, builder);
    }

    /**
     * The NotificationType argument goes to showTypedNotification, not to showNotification.
     */
    public static void showNotificationWithCallback(Context ctx, NotificationBuilder builder, NotificationType callback) {
        QhNotificationManager.getInstance().showTypedNotification(ctx, builder, callback);
    }

    public static void cancelNotification(Context ctx, int id) {
        QhNotificationManager.getInstance().cancelNotification(ctx, id);
    }
}
