/*
 * Connects battery monitoring to the app's event bus and lifecycle callbacks. onStart registers a
 * broadcast receiver for battery and power intents plus bus notifiers, and onStop undoes those
 * registrations. handle routes incoming bus events by numeric id to the static BatteryController
 * methods. The static lastDay field, shared by every instance, limits day-change processing to
 * once per calendar day. The remaining callbacks create, reset, upgrade or wipe the battery
 * database and preferences, and two paths add the battery card when a link matches BatteryCard's
 * deep link.
 */
package com.bratavio.platform.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.BatteryCard;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.alert.BatteryNotificationController;
import com.bratavio.platform.battery.tipdb.BatteryDbHelper;
import com.bratavio.platform.battery.tipdb.BatteryTipsDbController;
import com.bratavio.platform.battery.receivers.BatteryStatusReceiver;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.appinvite.AppInviteCallback;
import com.bratavio.sdk.appinvite.AppInviteHelper;
import com.bratavio.sdk.appinvite.AppInvitationDetails;

import java.util.Calendar;
import java.util.Date;

public class BatteryService implements TransactionListener, EventListener, Handler2, UpdateListener,
		AppInviteCallback {
	/**
	 * Start of the last day whose day change was processed; null means the next day-change event
	 * is always processed.
	 */
	private static Date lastDay;
	private BroadcastReceiver batteryReceiver;

	public BatteryService() {
		// Seeding with today means a day-change event arriving later the same day is ignored.
		lastDay = this.currentDate();
		if (this.batteryReceiver == null) {
			this.batteryReceiver = new BatteryStatusReceiver();
		}
	}

	/**
	 * Dispatches a bus event by id and returns 2 whatever the id or outcome.
	 */
	@Override
	public int handle(int id, Object data) {
		switch (id) {
		case 10:
		case 28:
			// Day change: process only once per new day
			{
				LogHelper.log("BATTERY",3,"BatteryService: day changed event received");
				Date currentDate = this.currentDate();
				// Both dates are truncated to start of day, so an instance built at 09:00 and an
				// event at 23:00 both give today's midnight, after() is false and nothing runs; an
				// event the next morning gives a later midnight and is processed once.
				if (lastDay == null || currentDate.after(lastDay)) {
					BatteryController.processDayChangeEvent2();
					lastDay = currentDate;
				}
			}
				break;
		case 51: // Battery changed events
		{
			Intent intent = (Intent) data;
			// Power connect and disconnect are checked first; any other action, including
			// ACTION_BATTERY_CHANGED, goes to the battery-change handler with the full intent.
			if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				LogHelper.log("BATTERY",3,"BatteryService: power connected event received");
				BatteryController.processPowerConnectEvent2();
			} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				LogHelper.log("BATTERY",3,"BatteryService: power disconnected event received");
				BatteryController.processPowerDisconnectEvent2();
			} else {
				LogHelper.log("BATTERY",3,"BatteryService: battery changed event received");
				BatteryController.processBatteryChangeEvent2(intent);
			}
		}
			break;
		case 93: // One-time license event: apply a pending battery app invite
			LogHelper.log("BATTERY",1,"BatteryService: license one time event received");

			Context context = ApplicationManager.getAppContext();
			try {
				AppInvitationDetails invite = AppInviteHelper.getInvitationDetails(context);
				// Only an invite whose deep link equals the battery card link enables auto-cancel,
				// stores the sender name as the label and adds the card; other invites are
				// ignored.
				if (invite != null) {
					String deeplink = invite.getDeepLink();
					if (deeplink.equals(BatteryCard.getBatteryDeepLink())) {
						BatteryAlertSettings.setAutoCancelPending(true);
						BatteryAlertSettings.setAutoSavingLabel(invite.getInvitationSenderName());
						AppInviteHelper.initialize(context);
						BatteryCard.addBatteryCard2();
					}
				}
			} catch (Exception e) {
				LogHelper.log("BATTERY",5,"BatteryService: Exception while processing app invite");
			}
			// Runs whether the invite was applied, skipped or threw, removing the notifier that
			// onFinished added with the same arguments.
			ApplicationManager.getInstance().removeNotifier(6, this, 0);
			break;
		default:
			break;
		}
		return 2;

	}

	private Date currentDate() {
		Calendar cal = DateTimeUtils.startOfDay(Calendar.getInstance());
		return cal.getTime();
	}

	@Override
	public void onStart() {
		LogHelper.log("BATTERY",3,"BatteryService: start()");
		try {
			// The constructor normally creates the receiver already; this guard keeps registration
			// from being given null.
			if (this.batteryReceiver == null) {
				this.batteryReceiver = new BatteryStatusReceiver();
			}

			IntentFilter intentBatteryFilter = new IntentFilter();
			intentBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentBatteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentBatteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			ApplicationManager.getInstance().getContext().registerReceiver(this.batteryReceiver, intentBatteryFilter);
			ApplicationManager.getInstance().addNotifier(28, this, 925);
			ApplicationManager.getInstance().addNotifier(21, this, 0);
			AppInviteHelper.setInviteCallback("BATTERY", this);
		} catch (Exception e) {
			LogHelper.logException("BATTERY",3 + 2,"BatteryService: start() Exception ", e);
		}
	}

	@Override
	public void onStop() {
		try {
			LogHelper.log("BATTERY",3,"BatteryService: stop()" + "(): Removing all battery notifications & notifiers ");
			// Notifications are cleared before the notifiers and receiver are removed.
			BatteryNotificationController.removeAllNotifications();

			ApplicationManager.getInstance().removeNotifier(28, this, 925);
			ApplicationManager.getInstance().removeNotifier(21, this, 0);
			ApplicationManager.getInstance().getContext().unregisterReceiver(this.batteryReceiver);
			// Clearing lastDay lets the first day-change event after a restart run even on the
			// same day.
			lastDay = null;
		} catch (Exception e) {
			LogHelper.logException("BATTERY",5,"BatteryService: stop() Exception ", e);
		}
	}

	@Override
	public void onFinished() {
		LogHelper.log("BATTERY",3,"BatteryService: onFirstRun()");
		// Builds the database and tips data before registering the notifier that the invite path
		// in handle removes again.
		BatteryDbHelper.createDb(ApplicationManager.getAppContext());
		BatteryTipsDbController.initializeDatabase();
		ApplicationManager.getInstance().addNotifier(6, this, 0);
	}

	@Override
	public void onStarted() {
		LogHelper.log("BATTERY",3,"BatteryService: onInitialize()");
		BatteryDbHelper.createDb(ApplicationManager.getAppContext());
		BatteryController.resetInitialValues2();
	}

	@Override
	public void onFailed() {
		LogHelper.log("BATTERY",3,"BatteryService: onDeinitialize()");
		Context context = ApplicationManager.getAppContext();
		// Clears both battery preference stores and deletes the database.
		SecurePrefs.clear2(context, "PREF_BATTERY_SETTINGS");
		SecurePrefs.clear2(context, "PREF_BATTERY_TIME");
		BatteryDbHelper.deleteDatabase(context);
	}

	@Override
	public void onUpdate(int oldVersion, int newVersion) {
		LogHelper.log("BATTERY",3,"BatteryService: onUpgrade(old,new)");
		// The old tips database is deleted before the database is recreated and the tips reloaded.
		BatteryTipsDbController.deleteOldDatabase();
		BatteryDbHelper.createDb(ApplicationManager.getAppContext());
		BatteryTipsDbController.initializeDatabase();
	}

	@Override
	public void onDeepLinkReceived(String deeplink) {
		LogHelper.log("BATTERY",3,"BatteryService: onDeepLinkEvent()" + deeplink);

		Context context = ApplicationManager.getAppContext();

		try {
			// Unlike the invite path, the label is set empty and the app's launch activity is
			// started; exceptions from the comparison or launch are only logged.
			if (deeplink.equals(BatteryCard.getBatteryDeepLink())) {
			    BatteryAlertSettings.setAutoCancelPending(true);
			    BatteryAlertSettings.setAutoSavingLabel("");
				BatteryCard.addBatteryCard2();
				Intent actIntent = UiUtils.createLaunchIntent(context);
				context.startActivity(actIntent);

			}
		} catch (Exception e) {
			LogHelper.log("BATTERY",5,"BatteryService: Exception while processing app invite");
		}
	}
}
