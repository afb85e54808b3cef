/*
 * Keeps one shared instance, created on the first getInstance call, that reads and writes the
 * tracker-enabled flag in SecurePrefs under the F1PrefNetworkMonitor store. When nothing is
 * stored, it falls back to a resource flag.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.FeatureFlagResourceIds;
import com.bratavio.platform.utils.ResourceUtils;

public class TrackerPreferences
{
	private static TrackerPreferences instance;
	private boolean trackerEnabled;

	public static TrackerPreferences getInstance()
	{
		if(instance == null)
		{
			instance = new TrackerPreferences();
		}

		return instance;
	}

	public boolean isTrackerEnabled()
	{
		// Reads storage on every call and ignores the trackerEnabled field, so the resource
		// default applies until a value is saved.
		return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),
				"F1PrefNetworkMonitor",
				"isTrackerEnabled",
				ResourceUtils.getBoolean(FeatureFlagResourceIds.is_tracker_enabled));
	}

	public void setTrackerEnabled(final boolean trackerEnabled)
	{
		this.trackerEnabled = trackerEnabled;
		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
				"F1PrefNetworkMonitor",
				"isTrackerEnabled",
				trackerEnabled);
	}

	public void resetTrackerEnabled()
	{
		// Saves the resource default explicitly instead of removing the stored key.
		setTrackerEnabled(ResourceUtils.getBoolean(FeatureFlagResourceIds.is_tracker_enabled));
	}
}
