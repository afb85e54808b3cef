package com.bratavio.platform.analytics;

/**
 * The name most features use for the app's Google Analytics tracker. Every call goes to the one
 * {@link GoogleAnalyticsTracker}, which checks the analytics setting before sending.
 */
public class AnalyticsTracker
{
	private static AnalyticsTracker instance = null;

	public static synchronized AnalyticsTracker getInstance()
	{
		if (instance == null)
		{
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	private AnalyticsTracker()
	{
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		GoogleAnalyticsTracker.getInstance().sendEvent(category, action, label, value);
	}

	public void trackEvent(String category, String action, String label, Long value)
	{
		sendEvent(category, action, label, value);
	}

	public void sendScreenView(String screenName)
	{
		GoogleAnalyticsTracker.getInstance().sendScreenView(screenName);
	}

	public String getTrackingId()
	{
		return GoogleAnalyticsTracker.getInstance().getTrackingId();
	}
}
