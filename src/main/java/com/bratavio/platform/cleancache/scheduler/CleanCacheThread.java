package com.bratavio.platform.cleancache.scheduler;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.scheduler.alarm.AlarmScheduler;
import com.bratavio.platform.cleancache.ui.autoclean.AutoCleanCard;
import com.bratavio.platform.cleancache.ui.autoclean.CleanCacheCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.sdk.cleancache.CleanCacheApi;

/**
 * Does the work of a clean-cache alarm or job off the calling thread. The type is the alarm's
 * "TYPE" (see AlarmScheduler); 7 is the first run after the licence is set up.
 */
public class CleanCacheThread extends Thread {

    static final int TYPE_FIRST_RUN = 7;

    private final int type;

    public CleanCacheThread(int type) {
        super("CleanCacheThread");
        this.type = type;
    }

    @Override
    public void run() {
        Context context = ApplicationManager.getAppContext();
        LogHelper.log("SCAN_CACHE", 1, "CleanCacheThread: type " + type);
        // With auto clean on, the caches are kept clean by the scheduled clean and no card is due.
        if (CleanCacheApi.isCleaning(context)) {
            return;
        }
        switch (type) {
            case TYPE_FIRST_RUN:
            case AlarmScheduler.TYPE_DAILY_CARD:
            case AlarmScheduler.TYPE_WEEKLY_CARD:
                if (!CleanCacheApi.hasPendingClean(context)) {
                    DashboardCardManager.getInstance().addCard(CleanCacheCardFragment.class, 20);
                    if (type != TYPE_FIRST_RUN) {
                        notify(context, 13000, 20, context.getString(CleanCacheStrings.cc_notification_title),
                                context.getString(CleanCacheStrings.cc_notification_text));
                    }
                }
                break;
            case AlarmScheduler.TYPE_TWO_DAY_CARD:
                DashboardCardManager.getInstance().addCard(AutoCleanCard.class, 21);
                notify(context, 13002, 21, context.getString(CleanCacheStrings.cc_notification_title),
                        context.getString(CleanCacheStrings.cc_auto_clean_notification_text));
                break;
            case AlarmScheduler.TYPE_MONTHLY_CLEAN:
                long cleaned = CleanCacheApi.getCacheSize(context);
                String text = cleaned > 0
                        ? context.getString(CleanCacheStrings.cc_cleaned_notification_text, SizeFormatter.formatBytes(cleaned, 2, true))
                        : context.getString(CleanCacheStrings.empty_cache_notification);
                notify(context, 13001, 20, context.getString(CleanCacheStrings.cc_notification_title), text);
                break;
            default:
                LogHelper.log("SCAN_CACHE", 3, "CleanCacheThread: unknown type " + type);
                break;
        }
    }

    private static void notify(Context context, int id, int cardId, String title, String text) {
        NotificationBuilder notification = new NotificationBuilder();
        notification.setNotificationId(id);
        notification.setAutoCancel(true);
        notification.setTitle(title);
        notification.setText(text);
        notification.setNumber(cardId);
        NotificationHelper.showNotificationWithCallback(context, notification, NotificationType.CARD);
    }
}
