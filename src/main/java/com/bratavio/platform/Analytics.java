package com.bratavio.platform;

import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;

/**
 * One entry for both analytics back ends: events and screen views go to Google Analytics
 * ({@link GoogleAnalyticsTracker}), the two-argument {@link #trackEvent(String, String)} to AppsFlyer.
 */
public class Analytics
{
	private static Analytics instance = null;

	public static synchronized Analytics getInstance()
	{
		if (instance == null)
		{
			instance = new Analytics();
		}
		return instance;
	}

	private Analytics()
	{
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		GoogleAnalyticsTracker.getInstance().sendEvent(category, action, label, value);
	}

	public void sendGoogleEvent(String category, String action, String label, Long value)
	{
		sendEvent(category, action, label, value);
	}

	public void trackEvent(String category, String action, String label, Long value)
	{
		sendEvent(category, action, label, value);
	}

	public void sendScreenView(String screenName)
	{
		GoogleAnalyticsTracker.getInstance().sendScreenView(screenName);
	}

	public static void trackEvent(String category, String message)
	{
		AppsFlyerTracker.trackEvent(category, message);
	}
}
