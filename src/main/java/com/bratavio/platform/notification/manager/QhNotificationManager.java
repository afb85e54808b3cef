/*
 * Routes show and cancel requests for notifications by NotificationType: INFORMATION and CARD go
 * through NotificationDispatcher, NONE is shown at once by CompatNotifier, and any other type
 * throws. Cancelling by id asks the dispatcher for INFORMATION, then CARD, and falls back to the
 * system cancel only when neither reports a match. All public methods are synchronized on the
 * single eager instance, so calls through it run one at a time.
 */
package com.bratavio.platform.notification.manager;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.notification.dispatch.AbstractNotifier;
import com.bratavio.platform.notification.dispatch.CompatNotifier;
import com.bratavio.platform.notification.dispatch.NotificationDispatcher;

public class QhNotificationManager {
    private static final QhNotificationManager instance = new QhNotificationManager();

    private QhNotificationManager() {
    }

    public static QhNotificationManager getInstance() {
        return instance;
    }

    /**
     * Untyped requests are treated as NONE and are therefore shown without going through the
     * dispatcher.
     */
    public synchronized void showNotification(Context context, NotificationBuilder builder) {
        showTypedNotification(context, builder, NotificationType.NONE);
    }

    public synchronized void showTypedNotification(Context context, NotificationBuilder builder, NotificationType type) {
        // Only -1 is rejected here; every other id value passes this check.
        if (builder.getNotificationId() == -1) {
            throw new IllegalArgumentException("Notification Id must not be negative");
        }

        final String TAG = "NOTIFICATIONS";
        LogHelper.log(TAG, 1, "[QhNotificationManager:showNotification] showing notification type: " + type.name());

        if (type == NotificationType.INFORMATION) {
            NotificationDispatcher.getInstance().enqueue(context, builder, NotificationType.INFORMATION);
        } else if (type == NotificationType.CARD) {
            NotificationDispatcher.getInstance().enqueue(context, builder, NotificationType.CARD);
        } else if (type == NotificationType.NONE) {
            CompatNotifier.getInstance().showNotification(context, builder);
        } else {
            throw new UnsupportedOperationException("Not supported type: " + type.name());
        }
    }

    public synchronized void cancelNotification(Context context, int notificationId) {
        final String TAG = "NOTIFICATIONS";
        LogHelper.log(TAG, 1, "[QhNotificationManager:cancelNotification] canceling notification id: " + notificationId);
        boolean found =
                NotificationDispatcher.getInstance().cancelById(context, notificationId, NotificationType.INFORMATION);
        if (!found) {
            found = NotificationDispatcher.getInstance()
                    .cancelById(context, notificationId, NotificationType.CARD);
        }

        // The direct cancel runs only when neither dispatcher type reported the id, so each cancel
        // request goes through one path.
        if (!found) {
            AbstractNotifier.cancelNotification(context, notificationId);
        }
    }

    public synchronized void cancelAllNotifications(Context context) {
        final String TAG = "NOTIFICATIONS";
        LogHelper.log(TAG, 1, "[QhNotificationManager: cancelAllNotification] cancelling all notifications");
        // Both dispatcher types are cleared before the system-wide cancel. After that, everything
        // this app has posted is removed, including notifications shown through CompatNotifier.
        NotificationDispatcher.getInstance().clearType(NotificationType.INFORMATION);
        NotificationDispatcher.getInstance().clearType(NotificationType.CARD);
        AbstractNotifier.cancelAllNotifications(context);
    }
}
