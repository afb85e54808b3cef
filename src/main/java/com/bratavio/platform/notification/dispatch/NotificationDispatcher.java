package com.bratavio.platform.notification.dispatch;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavio.platform.notification.AppResources;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.notification.receivers.DeleteIntentReceiver;

import java.util.ArrayList;
import java.util.List;

public class NotificationDispatcher extends AbstractNotifier {
    private static NotificationDispatcher instance = new NotificationDispatcher();
    private List<NotificationBuilder> informationEntries = new ArrayList<NotificationBuilder>();
    private List<NotificationBuilder> cardEntries = new ArrayList<NotificationBuilder>();

    public static NotificationDispatcher getInstance() {
        return instance;
    }

    /**
     * Synchronized with clearType and cancelById, so the two lists are never changed by two
     * threads at once.
     */
    public synchronized void enqueue(Context context, NotificationBuilder notification, NotificationType type) {
        List<NotificationBuilder> listOfNotifications = null;
        int notificationTypeSpecificId = this.groupIdFor(type);
        if (NotificationType.INFORMATION == type) {
            listOfNotifications = informationEntries;
        } else {
            listOfNotifications = cardEntries;
        }

        // An entry with the same id replaces the old one in its list position, so resending an id
        // never grows the list.
        if (!replaceExisting(notification, type)) {
            listOfNotifications.add(notification);
        }

        // Before Jelly Bean each notification is shown on its own. From Jelly Bean on, the whole
        // list is shown under one summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (NotificationType.CARD == type) {
                Intent intent = this.getLaunchIntent(context);
                if (intent != null) {
                    // The card number goes into the launch intent so the opened screen receives
                    // it. With no launch activity the intent is skipped and the empty-broadcast
                    // fallback below applies.
                    intent.putExtra("dashboard_card", notification.getNumber());
                    notification.setContentIntent(PendingIntent
                                .getActivity(context, notification.getNotificationId(), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }

            // This keeps a content intent on every notification, even when none was set.
            if (notification.getContentIntent() == null) {
                notification.setContentIntent(PendingIntent.getBroadcast(context,
                        notification.getNotificationId(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            notification.setFlags(Notification.FLAG_AUTO_CANCEL);
            showSingleNotification(context, notification, type, true);
        } else {
            // The incoming notification always acts as the most recent one, so its sound and
            // ticker reach the summary even when it replaced an older entry.
            NotificationBuilder summaryBuilderObject = this.buildSummary(context, notificationTypeSpecificId, listOfNotifications, type, notification);
            PendingIntent deleteIntent = this.createDeleteIntent(context, notificationTypeSpecificId);
            showNotificationList(context, listOfNotifications, summaryBuilderObject, deleteIntent, type, true);
        }
    }

    public synchronized void clearType(NotificationType type) {
        if (type == NotificationType.INFORMATION) {
            informationEntries.clear();
        } else {
            cardEntries.clear();
        }
    }

    /**
     * Returns false only when no entry in the chosen list has the given id.
     */
    public synchronized boolean cancelById(Context context, int id, NotificationType notificationType) {
        // 999999 and 999998 are the summary identifiers of the information and card groups
        if (999999 == id || 999998 == id ) {
            List<NotificationBuilder> notificationBuilderList;
            if (999999 == id) {
                notificationBuilderList = informationEntries;
            } else {
                notificationBuilderList = cardEntries;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                for (NotificationBuilder singleNotification : notificationBuilderList) {
                    cancelNotification(context, singleNotification.getNotificationId());
                }
            } else {
                cancelNotification(context, id);
            }
            notificationBuilderList.clear();
            return true;
        }

        List<NotificationBuilder> sourceList;
        if (notificationType == NotificationType.INFORMATION) {
            sourceList = informationEntries;
        } else {
            sourceList = cardEntries;
        }

        for (NotificationBuilder singleNotification : sourceList) {
            if (singleNotification.getNotificationId() == id) {
                // Removing while iterating is only safe because the method returns right after.
                // Iterating again would throw ConcurrentModificationException.
                sourceList.remove(singleNotification);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cancelNotification(context, id);
                } else {
                    if (sourceList.size() > 0) {
                        // refresh notification with only those notifications which are remaining
                        NotificationBuilder summaryBuilder = this.buildSummary(context, groupIdFor(notificationType), sourceList, notificationType, sourceList.get(sourceList.size() - 1));
                        PendingIntent deleteIntent = this.createDeleteIntent(context, groupIdFor(notificationType));
                        showNotificationList(context, sourceList, summaryBuilder, deleteIntent, notificationType, false);
                    } else {
                        // empty list, cancel summary notification from view
                        cancelNotification(context, groupIdFor(notificationType));
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the wrapped identifier used for the summary notification of the given type. These need to be unique.
     * @param type is the {@link com.bratavio.platform.notification.NotificationType} type of notification.
     * @return an integer representing the wrapped identifier
     */
    private int groupIdFor(NotificationType type){
        // Any type other than INFORMATION maps to the card id, matching how the lists are chosen.
        return (type == NotificationType.INFORMATION) ? 999999 : 999998;
    }

    /**
     * This method replaces the notification with same type and id with a recent one coming as a part of a new request to send notifications.
     * @param notification is the notification object received
     * @param notificationtype is the {@link com.bratavio.platform.notification.NotificationType} type of notification.
     * @return a boolean indicator of the replacement state
     */
    private boolean replaceExisting(NotificationBuilder notification, NotificationType notificationtype) {
        boolean replacedExisting = false;
        List<NotificationBuilder> listOfNotifications = null;
        if (notificationtype == NotificationType.INFORMATION) {
            listOfNotifications = informationEntries;
        } else {
            listOfNotifications = cardEntries;
        }

        int index = 0;
        // Only the first matching id is replaced. set() does not change the list's size, so
        // iteration stays valid up to the break.
        for (NotificationBuilder existingNotification : listOfNotifications) {
            if(existingNotification.getNotificationId() == notification.getNotificationId()){
                listOfNotifications.set(index, notification);
                replacedExisting = true;
                break;
            }
            index ++;
        }
        return replacedExisting;
    }

    /**
     * A method to get the launch intent of the application's own package.
     * @param context Context of the application component requesting the intent
     * @return Intent with the pointer to activity, or null if the package has no launch activity
     */
    protected Intent getLaunchIntent(Context context) {
        String packageName = context.getPackageName();
        // This is null when the package has no launch activity, and callers must check for it.
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mainIntent != null) {
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return mainIntent;
    }

    /**
     * This method builds the summary notification required to show a combined multiple notifications collected previously.
     * @param context Context of the application component requesting the summary
     * @param summaryId unique identifier for this notification
     * @param listOfNotifications contains one or more notifications that were received previously.
     * @param notificationType is the {@link com.bratavio.platform.notification.NotificationType} type of notification
     * @param mostRecentNotification is the most recent {@link com.bratavio.platform.notification.NotificationBuilder}
     *              received. Useful while dealing with sound or appearance attributes of the summary notification.
     * @return the summary notification created for the new list of notifications, or null if the list is empty
     */
    protected NotificationBuilder buildSummary(Context context, int summaryId, List<NotificationBuilder> listOfNotifications, NotificationType notificationType, NotificationBuilder mostRecentNotification) {
        NotificationBuilder summaryBuilder = null;
        // A null or empty list yields null. Callers pass a list holding at least one entry and a
        // non-null mostRecentNotification.
        if (listOfNotifications != null && listOfNotifications.size() != 0) {
            summaryBuilder = new NotificationBuilder();
            summaryBuilder.setTitle(context.getString(AppResources.app_name));

            if(listOfNotifications.size() == 1){
                // If there's only one notification on the stack, this is over-ridden
                if (!TextUtils.isEmpty(mostRecentNotification.getTitle())) {
                    summaryBuilder.setTitle(mostRecentNotification.getTitle());
                    summaryBuilder.setText(mostRecentNotification.getDisplayText());
                } else {
                    summaryBuilder.setText(mostRecentNotification.buildContentText());
                }
            } else if (NotificationType.CARD == notificationType) {
                summaryBuilder.setText(context.getString(AppResources.grouped_card_notification_title, listOfNotifications.size()));
            } else {
                summaryBuilder.setText(context.getString(AppResources.grouped_informational_notification_title, listOfNotifications.size()));
            }

            if (mostRecentNotification.getSoundUri() != null) {
                summaryBuilder.setSoundUri(mostRecentNotification.getSoundUri());
            }

            if (!TextUtils.isEmpty(mostRecentNotification.getTicker())) {
                summaryBuilder.setTicker(mostRecentNotification.getTicker());
            }
            summaryBuilder.setNotificationId(summaryId);

            int mostRecentNotificationNumber = 0;
            if(NotificationType.CARD == notificationType){
                // use the highest card number among the grouped notifications
                for(NotificationBuilder notificationBuilderItem : listOfNotifications){
                    // For example, numbers 2, 5 and 3 give 5. If every number is zero or negative,
                    // 0 is used.
                    mostRecentNotificationNumber = notificationBuilderItem.getNumber() > mostRecentNotificationNumber
                            ? notificationBuilderItem.getNumber() : mostRecentNotificationNumber;
                }

                Intent intent = getLaunchIntent(context);
                if (intent != null) {
                    intent.putExtra("dashboard_card", mostRecentNotificationNumber);
                    if (listOfNotifications != null && listOfNotifications.size() > 1) {
                        intent.putExtra("is_merged_notification", true);
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT means each new card summary
                    // overwrites the extras of the earlier pending intent.
                    PendingIntent actionIntent = PendingIntent.getActivity(context, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    summaryBuilder.setContentIntent(actionIntent);
                }
            }

            if(summaryBuilder.getContentIntent() == null){
                // fall back to an empty broadcast if no other content intent has been set
                summaryBuilder.setContentIntent(PendingIntent.getBroadcast(
                        context, summaryBuilder.getNotificationId(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            summaryBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
        }
        return summaryBuilder;
    }

    /**
     * This method receives the wrapped identifier and arranges for the delete receiver to receive the same. This is required during a
     *      user dismiss so as to reset the notification queue.
     * @param context Context of the application component requesting the summary
     * @param wrappedIdentifier is the identifier of the notification that's being deleted
     * @return a {@link android.app.PendingIntent} reference to be invoked might be by the application or a notification
     */
    protected PendingIntent createDeleteIntent(Context context, int wrappedIdentifier) {
        Intent deleteIntent = new Intent(context, DeleteIntentReceiver.class);
        deleteIntent.putExtra("wrapped_identifier", wrappedIdentifier);
        // Using the summary id as the request code gives each group its own delete intent.
        // FLAG_CANCEL_CURRENT drops any earlier one before creating the new intent.
        return PendingIntent.getBroadcast(context, wrappedIdentifier, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
