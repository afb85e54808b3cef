package com.bratavio.platform.analytics;

/**
 * Event tracking seen from the features: {@link #trackEvent(String, String)} reports a feature use
 * ("type_scan", "type_optimize", ...) to AppsFlyer, {@link #sendEvent} a Google Analytics event.
 */
public class EventTracker
{
	private static EventTracker instance = null;

	public static synchronized EventTracker getInstance()
	{
		if (instance == null)
		{
			instance = new EventTracker();
		}
		return instance;
	}

	private EventTracker()
	{
	}

	public static void trackEvent(String type, String message)
	{
		AppsFlyerTracker.trackEvent(type, message);
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		GoogleAnalyticsTracker.getInstance().sendEvent(category, action, label, value);
	}
}
