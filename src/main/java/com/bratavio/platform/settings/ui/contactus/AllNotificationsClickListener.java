/*
 * Handles a tap on the view that holds the all-notifications checkbox. It flips the box itself,
 * updates whether a PIN is required, passes the new state to the owning fragment and sends an
 * analytics event with that state.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.view.View;
import android.widget.CheckBox;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.utils.ResourceUtils;

class AllNotificationsClickListener implements View.OnClickListener {
	final NotificationSettingsFragment owner;
	
	AllNotificationsClickListener(NotificationSettingsFragment owner_) {
		super();
		owner = owner_;
	}
	
	@Override
	public void onClick(View view) {
		CheckBox checkBox = (CheckBox)view.findViewById(ViewIds.cbSelected);
		// The checkbox is found inside the tapped view and toggled by hand, so a tap anywhere on
		// that view changes it.
		final boolean isChecked = !checkBox.isChecked();
		checkBox.setChecked(isChecked);
		// Reads the stored setting before the next line gives the owner the new state.
		SettingsUtils.setPinRequired(!GeneralSettings.isAllNotificationSettingEnabled());
		owner.setNotificationSettingsEnabled(isChecked);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		String googleString = String.format(
				ResourceUtils.getString(StringIds.gs_analytics_all_notification_setting),
				String.valueOf(isChecked));
		tracker.sendEvent("General Settings",
				"Functionality",
				googleString, null);
		
	}
}
