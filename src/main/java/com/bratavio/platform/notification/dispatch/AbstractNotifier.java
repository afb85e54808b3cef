/*
 * Turns a NotificationBuilder's settings into a platform Notification and posts it through the
 * system NotificationManager, for subclasses that decide the style and ongoing state.
 * showSingleNotification and showNotificationList both lead into buildAndNotify. buildAndNotify
 * assembles a NotificationCompat.Builder and may switch the ringer to normal for a while so the
 * sound can play. It then merges the builder's raw flags into the built notification and calls
 * postNotification. The static cancel helpers act on the same NotificationManager, either by id or
 * for everything.
 */
package com.bratavio.platform.notification.dispatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.notification.AppResources;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractNotifier {
    private final int restoreDelayMillis = 2 * 1000; // 2 seconds delay

    protected void showSingleNotification(Context context, NotificationBuilder penddingNotification,
                                          NotificationType type, boolean makeSound) {

        // Ongoing is honored only from Lollipop on; on older releases the notification is always
        // posted as clearable, and the type argument does not change the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (penddingNotification.getOngoing()) {
                buildAndNotify(context, penddingNotification, null, null, true, makeSound);
            } else {
                buildAndNotify(context, penddingNotification, null, null, false, makeSound);
            }
        } else {
            buildAndNotify(context, penddingNotification, null, null, false, makeSound);
        }
    }

    /**
     * Posts one notification built from mainBuilder that sums up the visible list; the list only
     * decides ongoing state and supplies inbox lines, and type is not used.
     */
    protected void showNotificationList(Context context, List<NotificationBuilder> visibleList,
                                        NotificationBuilder mainBuilder,
                                        PendingIntent pendingIntent, NotificationType type, boolean makeSound) {
        final String TAG = "NOTIFICATIONS";
        LogHelper.log(TAG, 1, "[showNotification list] showing notification list");
        boolean isOngoingAvailable = false;
        // From Lollipop on, the summary is ongoing if at least one visible entry is ongoing; the
        // loop stops at the first match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (NotificationBuilder nodeNotification : visibleList) {
                if (nodeNotification.getOngoing()) {
                    isOngoingAvailable = true;
                    break;
                }
            }
        }
        NotificationCompat.InboxStyle inboxStyle = null;
        LogHelper.log(TAG, 1, "[showNotification list] notification list size: " + visibleList.size());
        // The inbox style is added only for two or more entries, with one line per entry in list
        // order; for example, three entries give three lines under the app name. With zero or one
        // entry the style stays null, so mainBuilder's own title and text are shown.
        if (visibleList.size() > 1) {
            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(AppResources.app_name));
            for (int i = 0; i < visibleList.size(); i++) {
                inboxStyle.addLine(visibleList.get(i).buildContentText());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildAndNotify(context, mainBuilder, inboxStyle, pendingIntent, isOngoingAvailable, makeSound);
        } else {
            buildAndNotify(context, mainBuilder, inboxStyle, pendingIntent, false, makeSound);
        }
    }

    protected void buildAndNotify(Context context, NotificationBuilder builder, NotificationCompat.Style groupStyle,
                                  PendingIntent pendingIntent, boolean ongoing, boolean playSound) {
        // The timestamp is set to 0 and hidden, so no time appears on the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(builder.getSmallIcon())
                .setContentTitle(builder.getTitle())
                .setContentText(builder.getText())
                .setAutoCancel(builder.getAutoCancel())
                .setShowWhen(false)
                .setWhen(0L)
                .setVisibility(builder.getVisibility());

        notificationBuilder.setContentIntent(builder.getContentIntent());

        if (groupStyle != null) {
            notificationBuilder.setStyle(groupStyle);
        }

        // resolveLargeIcon is called twice, and the large icon is set only when it returns
        // non-null.
        if (builder.resolveLargeIcon(context) != null) {
            notificationBuilder.setLargeIcon(builder.resolveLargeIcon(context));
        }

        // Ongoing notifications get a one-element vibrate pattern of zero and priority 1;
        // non-ongoing ones keep the builder's defaults for both.
        if (ongoing) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setVibrate(new long[]{0L});
            notificationBuilder.setPriority(1);
        }

        // Without playSound, neither ticker nor sound is set. The ringer is switched only when a
        // sound URI exists, the builder enables sound, and the current mode is not normal. For
        // example, in silent mode the mode becomes normal and a background thread starts with the
        // silent value.
        if (playSound) {
            notificationBuilder.setTicker(builder.getTicker());
            if (builder.getSoundUri() != null) {
                notificationBuilder.setSound(builder.getSoundUri());

                int ringerMode = getRingerMode(context);
                if (builder.getSoundEnabled() && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                    // Switch to normal mode for the sound; the task gets the previous mode to put back
                    changeSoundSetting(context, AudioManager.RINGER_MODE_NORMAL);
                    // The task holds the context only weakly, so it does not keep the context from
                    // being collected while it runs.
                    WeakReference<Context> providedContext = new WeakReference<Context>(context);
                    DelayedSoundTask delayedSoundReverser = new DelayedSoundTask(this, providedContext, ringerMode);
                    new Thread(delayedSoundReverser).start();
                }
            }
        }

        // The delete intent fires when the user dismisses the notification; of the callers here,
        // only showNotificationList can pass one.
        if (pendingIntent != null) {
            notificationBuilder.setDeleteIntent(pendingIntent);
        }

        // Actions are added in list order; a null or empty list adds none.
        List<NotificationAction> actions = builder.getActions();
        if (actions != null && actions.size() > 0) {
            for (NotificationAction action : actions) {
                notificationBuilder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
            }
        }

        // When the flags contain FLAG_NO_CLEAR (0x20), the
        // earlier call with true is repeated with false.
        if ((builder.getFlags() & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR) {
            notificationBuilder.setAutoCancel(false);
        }

        Notification notification = notificationBuilder.build();
        // OR'ed in after building, so the bits from getFlags are added to the built flags and
        // never clear any of them; the default auto-cancel bit is left out when auto-cancel is off.
        notification.flags |= builder.getAutoCancel() ? builder.getFlags() : builder.getFlags() & ~Notification.FLAG_AUTO_CANCEL;
        // Posting with an id that is already shown replaces that notification instead of adding
        // another one.
        postNotification(context, builder.getNotificationId(), notification);
    }

    /**
     * Package-private, so other classes in this package can set the ringer mode through a
     * notifier.
     */
    void changeSoundSetting(Context context, int ringerMode) {
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(ringerMode);

    }

    private int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    protected void postNotification(Context context, int id, Notification notification) {
        NotificationManager notifManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(id, notification);
    }

    /**
     * Static, so callers can cancel without a notifier instance; a matching id removes that posted
     * notification.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notifManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(id);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notifManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }
}
