/*
 * Shows a single NotificationBuilder at once, choosing per Android release how ongoing state and
 * tap behavior are set before calling the inherited buildAndNotify with sound requested. On
 * Lollipop and later the builder's ongoing flag is used directly. On older releases the
 * notification is never ongoing, and the builder may first get a content intent: either a dialog
 * activity carrying its first actions or an empty broadcast.
 */
package com.bratavio.platform.notification.dispatch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.ui.activities.SrcTransparentActionDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class CompatNotifier extends AbstractNotifier {
    /**
     * One shared instance is created eagerly; showNotification is synchronized on it, so
     * concurrent calls through it post one at a time.
     */
    private static CompatNotifier instance = new CompatNotifier();

    public static CompatNotifier getInstance() {
        return instance;
    }

    public synchronized void showNotification(Context context, NotificationBuilder builder) {
        NotificationCompat.BigPictureStyle bigStyle = null;

        // A big picture style is used only when a raw large icon exists, with the resolved large
        // icon as the expanded view's large icon.
        if (builder.getRawLargeIcon() != null) {
            bigStyle = new NotificationCompat.BigPictureStyle().bigPicture(builder.getRawLargeIcon())
                    .bigLargeIcon(builder.resolveLargeIcon(context));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildAndNotify(context, builder, bigStyle, null, builder.getOngoing(), true);
        } else {
            // Up to KitKat, a notification with actions but no content intent and no big picture
            // gets a tap target that opens the action dialog. setContentIntent changes the
            // caller's builder, so the intent stays on it for later posts.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    && builder.getContentIntent() == null && bigStyle == null) {
                if (builder.getActions() != null && builder.getActions().size() > 0) {
                    builder.setContentIntent(buildActionsPendingIntent(context, builder));
                }
            }
            // Below Ice Cream Sandwich, a content intent is still filled in when none was set: an
            // empty broadcast keyed by the notification id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    builder.getContentIntent() == null) {
                builder.setContentIntent(PendingIntent
                        .getBroadcast(context, builder.getNotificationId(), new Intent(),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
            buildAndNotify(context, builder, bigStyle, null, false, true);
        }
    }

    /**
     * Packs at most the first two actions into extras for SrcTransparentActionDialogActivity; for
     * example, three actions give two intents and two titles, in list order.
     */
    private PendingIntent buildActionsPendingIntent(Context context, NotificationBuilder builder) {
        Intent intent = new Intent(context, SrcTransparentActionDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY);
        List<PendingIntent> pendingIntentList = new ArrayList<>();
        List<String> actionTitleList = new ArrayList<>();
        int i = 0;
        for (NotificationAction action : builder.getActions()) {
            pendingIntentList.add(action.getActionIntent());
            actionTitleList.add(action.getTitle().toString());
            i++;
            if (i >= 2) {
                break;
            }
        }
        // Both lists were created as ArrayList, so these casts hold.
        intent.putParcelableArrayListExtra("pendingIntentList", (ArrayList<? extends Parcelable>) pendingIntentList);
        intent.putStringArrayListExtra("actionTitleList", (ArrayList<String>) actionTitleList);
        intent.putExtra("title", builder.getTitle());
        intent.putExtra("description", builder.getText());
        intent.putExtra("notification_id", builder.getNotificationId());
        // The request code is the notification id and FLAG_UPDATE_CURRENT is set, so a later call
        // for the same id updates the extras of the matching PendingIntent instead of creating a
        // new one.
        return PendingIntent.getActivity(context, builder.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
