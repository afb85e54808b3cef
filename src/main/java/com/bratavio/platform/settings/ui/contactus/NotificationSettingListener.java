/*
 * Handles a click on a notification feature entry. It stores the entry's enabled flag in the
 * general settings under the entry's priority, then sends an analytics event built from the
 * entry's name and flag.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.view.View;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.ItemClickListener;
import com.bratavio.platform.settings.ui.SortableEntry;
import com.bratavio.platform.utils.ResourceUtils;

class NotificationSettingListener implements ItemClickListener {

	
	final NotificationSettingsFragment owner;
	
	NotificationSettingListener(NotificationSettingsFragment owner_) {
		super();
		owner = owner_;
	}

	@Override
	public void onItemClick(View view, SortableEntry sortableEntry, int position) {
		// The entry already carries its new state. Nothing is toggled here; the current isEnabled
		// value is written as it is.
		GeneralSettings.setFeatureEnabled(sortableEntry.getPriority(),
				sortableEntry.isEnabled());
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		String googleString = String.format(
					ResourceUtils.getString(StringIds.gs_analytics_feature_notification_setting),
					sortableEntry.getName(), String.valueOf(sortableEntry.isEnabled()));
			tracker.sendEvent("General Settings",
					"Functionality",
					googleString, null);	
	}

}
