package com.bratavio.batterywidget;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.activities.ScrBatterySettings;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

/**
 * Battery status widget: refreshes on battery and power events and handles the user actions on the widget.
 */
public class BatteryWidgetHandler extends BaseWidget implements Handler2{
	@Override
	public void onCreateWidget() {
	}

	@Override
	public void registerEvents() {
		// Register for manager notifications
		ApplicationManager.getInstance().addNotifier(6, this, 0);
		// Each addNotifier here has a matching removeNotifier in unregisterEvents with identical
		// arguments; keep them in step.
		ApplicationManager.getInstance().addNotifier(28, this, 99);
		AnalyticsTracker.getInstance().sendScreenView(
				ResourceUtils.getString(BatteryWidgetStrings.battery_widget_name) + " " + ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_widget_screen));
	}

	@Override
	public void unregisterEvents() {
		// Remove notifiers 
		ApplicationManager.getInstance().removeNotifier(6, this, 0);
		ApplicationManager.getInstance().removeNotifier(28, this, 99);
	}

	@Override
	public void refreshWidget() {
	}

	@Override
	public void onDestroyWidget() {
		refreshWidget2();
	}

	@Override
	public void onDisable(int state) {
	}

	@Override
	public int handle(int message, Object object) {
		// Returns 2 for the three refresh messages and 3 for any other message.
		int nextAction = 3;
		switch (message) {
			case 65:
				LogHelper.log("BATTERY", 3, "BatteryWidget: Received event in widget ");
				// Posted to the main looper so the widget views are updated on the UI thread,
				// whichever thread delivered the message.
				new Handler(Looper.getMainLooper()).post(new RefreshTask(this));
				nextAction = 2;
				break;
			case 93:
				LogHelper.log("BATTERY", 3, "BatteryWidget: Received event in widget ");
				new Handler(Looper.getMainLooper()).post(new RefreshTask(this));
				nextAction = 2;
				break;
			case 99:
				LogHelper.log("BATTERY", 3, "BatteryWidget: Received event in widget ");
				new Handler(Looper.getMainLooper()).post(new RefreshTask(this));
				nextAction = 2;
				break;
		}
		return nextAction;
	}

	final void refreshWidget2() {
		LogHelper.log("BATTERY", 3,"BatteryWidget: Refreshing Widget");

		// Without build info or activation, only the action label is set and status and
		// description stay empty.
		if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) {
			Context context = ApplicationManager.getAppContext();

			boolean plugged = DeviceInfo.isCharging(context);
			int level = DeviceInfo.getBatteryLevel(context);
			// While charging the bucket is always 3, whatever the level.
			int bucket = (plugged) ? 3 : BatteryUIHelper.getBatteryLevelBucket(level);

			String statusText = ResourceUtils.getString(BatteryUIHelper.getBatteryStatusLowercaseRes(level, plugged));
			String statusDescription = BatteryUIHelper.getBatteryDescription(level, plugged);

			// Update the widget view
			String batteryStatus = ResourceUtils.getString(BatteryWidgetStrings.battery_title_lowercase) + " " + statusText;
			String action = ResourceUtils.getString(BatteryWidgetStrings.battery_action_lbl);
			showInitial4x1(batteryStatus, statusDescription, action, bucket);
		} else {
			LogHelper.log("BATTERY", 5,"BatteryWidget: App not activated or pirated. showing uninitialized screen.");
			String action = ResourceUtils.getString(BatteryWidgetStrings.battery_action_lbl);
			showUninitialized4x1("", "", action);
		}
	}

	@Override
	public void openSettings() {
		String label = ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_tap_summary) + ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_widget);
		AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);

		final Context context = ApplicationManager.getAppContext();
		
		// Create intents for battery screen, menu screen and main 
		Intent batteryIntent = new Intent(context, ScrBatterySettings.class);
		batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		batteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent menuIntent = new Intent(context, ScrMenuActivity.class);
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Intent mainIntent = new Intent(context, ScrDashboard.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Start the activities sequentially and manage the back stack
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Added in this order, so Back from battery settings goes to the menu and then the
		// dashboard.
		stackBuilder.addNextIntent(mainIntent);
		stackBuilder.addNextIntent(menuIntent);
		stackBuilder.addNextIntent(batteryIntent);
		stackBuilder.startActivities();
	}

	/**
	 * Power saving off: the first time, open settings and toast; after the warning, show a dialog.
	 * Power saving on but not yet warned: ask for permissions through the transparent activity.
	 * Otherwise save power now and refresh.
	 */
	@Override
	public void onUpdate(int option) {
		boolean warningShown = BatteryAlertSettings.isWarningShown();
		if (!BatteryController.isPowerSavingEnabled())
		{
			if (!warningShown)
			{
				openSettings();
				UiUtils.showToast(ResourceUtils.getString(BatteryWidgetStrings.battery_msg_feature_disabled), 0);
			}
			else
			{
				BatteryUIHelper.showDialog();
			}
		}
		else if (!warningShown)
		{
			Context context = ApplicationManager.getAppContext();
			Intent intent = new Intent(context, ScrBatteryTransparentActivity.class);
			// NEW_TASK is required because this starts an activity from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
			String label = ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_power_save) + ResourceUtils.getString(BatteryWidgetStrings.analytics_battery_widget);
			AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);

			BatteryUIHelper.savePowerManually2();
			refreshWidget2();
		}
	}

	@Override
	public Class<? extends BaseWidgetProvider> getEnabledWidgetClass() {
		// null reports no provider class for the enabled state.
		return null; // There is no enabled widget 
	}

	@Override
	public Class<? extends BaseWidgetProvider> getDisabledWidgetClass() {
		return BatteryWidgetProvider4x1.class;
	}

	@Override
	public int getIconId() {
		return 1;
	}

	@Override
	public int getLayoutId() {
		return 1;
	}

}
