/*
 * Lazily created singleton that sends screen views and events to Google Analytics. The constructor
 * creates the shared GoogleAnalytics and Tracker, sets the dispatch period from resources and
 * installs an exception reporter as the default uncaught handler. Each send checks the user's
 * statistics setting first, then queues a hit and logs the outcome; errors are logged, not thrown.
 */
package com.bratavio.platform.analytics;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bratavio.fonetastic.R;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.utils.ResourceUtils;

public class GoogleAnalyticsTracker 
{
	private static GoogleAnalyticsTracker instance = null;  
	/**
	 * Static, so every send goes through the one tracker built by initTracker.
	 */
	private static Tracker tracker;
	private static GoogleAnalytics analytics;
	
	/**
	 * The first call builds the instance and runs initTracker; later calls return that same
	 * instance.
	 */
	public static GoogleAnalyticsTracker getInstance()
    {
        if(instance == null)
        {
        	instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }
	
	/**
	 * Init failures are only logged at level 5, so construction itself does not throw.
	 */
	private GoogleAnalyticsTracker()
	{
		try
		{
			initTracker();
		}
		catch(Exception e)
		{
			LogHelper.log("ANALYTICS", 5, "Error while initiating Analytics");
		}
	}
	
	private void initTracker()
	{
		// An existing GoogleAnalytics object is reused; only the tracker is built anew.
		if (analytics == null)
		{
			analytics = GoogleAnalytics.getInstance(ApplicationManager.getInstance().getContext());
		}
		
		String storeId = getTrackingId();
	    tracker = analytics.newTracker(storeId);
	    analytics.setLocalDispatchPeriod(getDispatchPeriod());
	    // The reporter wraps the handler that was the default before it, and then replaces it as
	    // the default.
	    ExceptionReporter uncaughtHandler = new ExceptionReporter(tracker, 
	    		Thread.getDefaultUncaughtExceptionHandler(),
	    		ApplicationManager.getInstance().getContext());
	    uncaughtHandler.setExceptionParser(new InitTask(this));
	    Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}
	
    /**
     * The setting is read on every send rather than cached, so turning statistics off stops the
     * next hit.
     */
    public boolean isEnabled()
    {
    	return SettingsFacade.isApplicationStatisticsEnabled();
    }
    
	public void sendScreenView(String screenName) 
	{
		if(!this.isEnabled())
		{
			LogHelper.log("ANALYTICS", 1, "Google Analytics is disabled. sendScreenView event: " + screenName + " not sent.");
		}
		else if (!StringUtils.isBlank(screenName))
		{
			// Trimming makes " Home " and "Home" report as the same screen.
			screenName = screenName.trim();
			try
			{
				// The screen name stays set on the shared tracker, so later hits carry it too.
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
    			LogHelper.log("ANALYTICS", 1, "Google Analytics screen view queued up for sending: " + screenName);
			}
			catch (Exception e)
			{
				LogHelper.logException("ANALYTICS", 5, "Error while sending screen view: " + screenName, e);
			}
		}
	}
	
	public void sendEvent(String category, String action, String label, Long value)
	{
		if(!this.isEnabled())
		{
			LogHelper.log("ANALYTICS", 1, "Google Analytics is disabled. Event: " + label + " not sent.");
		}
		else
		{
			try
			{
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
	    			.setCategory(category)
	    			.setAction(action)
	    			.setLabel(label);
				// A null value leaves the event without a value, instead of sending 0.
				if (value != null)
				{
					builder.setValue(value);
				}
				tracker.send(builder.build());
	    		LogHelper.log("ANALYTICS", 1, "Google Analytics event queued for sending:" + label);
			}
			catch(Exception e)
			{
				LogHelper.logException("ANALYTICS", 5, "Error while sending analytics event: ", e);
			}
		}		
	}
	
	/**
	 * Alias that forwards to sendEvent unchanged.
	 */
	public void trackEvent(String category, String action, String label, Long value)
	{
		sendEvent(category, action, label, value);
	}

	private int getDispatchPeriod()
	{
		return ResourceUtils.getInteger(R.integer.ga_dispatchPeriod);
	}
  
	public String getTrackingId()
	{
		return ResourceUtils.getString(R.string.ga_trackingId);
	}
}
