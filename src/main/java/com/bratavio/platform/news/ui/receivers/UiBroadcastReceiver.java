/*
 * Handles the news broadcast. When the action matches the show-notification action (ignoring
 * case), it opens a news dialog if the intent carries a news string, then posts a fixed news
 * notification. The dialog is shown by starting a transparent host activity, passing the fragment
 * class name and the news string as extras. Tapping the notification sends a news-settings
 * broadcast instead of opening the dialog again.
 */
package com.bratavio.platform.news.ui.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.news.NewsStrings;
import com.bratavio.platform.news.ui.detail.NewsDialogFragment;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.utils.ResourceUtils;

public class UiBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogHelper.log("NEWS", 1, "In UiBroadcastReceiver for com.bratavio.ui.news");

		// The action comparison ignores case, and any other action is dropped with neither a
		// dialog nor a notification.
		if (intent.getAction().equalsIgnoreCase("com.bratavio.platform.ACTION_NEWS_SHOW_NOTIFICATION"))
		{
			if (intent != null)
			{
				String message = intent.getStringExtra("KEY_EXTRA_NEWS");
				if (message != null)
					launchNewsDialog(message, context);
			}

			// Runs whether or not a news string was present, so a matching broadcast with no extra
			// still posts the notification.
			showNewsNotification();
		}
	}

	private void showNewsNotification()
	{
		NotificationBuilder builder = new NotificationBuilder();
		// The value 26000 is also used as the pending intent's request code below, tying the two
		// together.
		builder.setNotificationId(26000);
		builder.setTitle(ResourceUtils.getString(NewsStrings.news_notification_title));
		// Replaces the builder's whole flags value rather than adding to its default.
		builder.setFlags(Notification.FLAG_AUTO_CANCEL);
		builder.setTicker(ResourceUtils.getString(NewsStrings.news_notification_sub_title));
		builder.setText((CharSequence) ResourceUtils.getString(NewsStrings.news_notification_sub_title));
		Intent settingsIntent = new Intent("com.bratavio.platform.ACTION_NEWS");
		settingsIntent.putExtra("SUBACTION_KEY", "SUBACTION_GLOBAL_SETTINGS_NEWS");
		// FLAG_CANCEL_CURRENT cancels any existing matching pending intent with request code 26000
		// before creating this one, so the current extra is the one delivered.
		PendingIntent pendingSettingsIntent = PendingIntent.getBroadcast(ApplicationManager.getInstance().getContext(),
				26000, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingSettingsIntent);
		NotificationHelper.showNotification(ApplicationManager.getInstance().getContext(), builder);
	}

	/**
	 * Launches a dialog to show the given news to the user
	 * 
	 * @param newsLink
	 *            news to be shown
	 * @param context
	 *            {@link Context}
	 */
	private void launchNewsDialog(String newsLink, Context context)
	{
		LogHelper.log("NEWS", 1, "Event received to launch high priority com.bratavio.ui.news");
		Intent dialogIntent = new Intent(context, ScrCBDialogTransperantActivity.class);
		dialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", NewsDialogFragment.class.getName());
		dialogIntent.putExtra("KEY_EXTRA_NEWS", newsLink);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's context.
		// setFlags overwrites every flag, so exclude-from-recents has to be added afterwards with
		// addFlags.
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(dialogIntent);
	}
}
