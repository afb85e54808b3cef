package com.bratavio.platform.networkmonitor.dataplan;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

/**
 * Receives system events and passes them to the data plan and tracker helpers.
 */
public class NetworkMonitorEventHandler implements Handler2
{
	/**
	 * Created lazily on first getInstance(). After resetInstance(), the next call creates a new
	 * handler with disabled set to false.
	 */
	private static NetworkMonitorEventHandler instance = null;
	/**
	 * While true, network change events are not passed to DataPlanHelper.
	 */
	private boolean disabled = false;

	/**
	 * Private constructor, use getInstance().
	 */
	private NetworkMonitorEventHandler()
	{

	}

	/**
	 * get the instance of the NetworkMonitorEventHandler class
	 * @return NetworkMonitorEventHandler
	 */	
	public static NetworkMonitorEventHandler getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkMonitorEventHandler();
		}
		return instance;
	}

	/**
	 * Destroy Instance of NetworkMonitorEventHandler
	 */	
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Dispatches the received event to the matching handler.
	 */
	@Override
	public int handle(int eventId, Object eventData)
	{
		LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorEventHandler: Inside : eventNotify : " + eventId);

		String conType = null;
		switch (eventId)
		{		
		// Events 10 and 28 both trigger a date-change check, but only when a mobile network type
		// is available.
		case 10:
		case 28:
			if(NetworkMonitorHelper.isNetworkTypeAvailable("NETWORK_MOBILE")) {
				DataPlanHelper.getInstance().handleDateChange();
			}
			break;
		// Event 38 calls handleNetworkChange twice: once here and once in case 35.
		case 38:
			handleNetworkInfo();
			/*
			 * Not Breaking, because we would like to enter into case 35 also for this case as well.
			 */

		case 35:
			if(!disabled)
			{
				// A String payload is used as the network type. Any other payload, or null, makes
				// the handler query the current type instead.
				if(eventData !=null && eventData instanceof String)
				{
					conType = (String)eventData;
				}
				
				else
				{
					conType = NetworkUtils.getSimplifiedNetworkType(ApplicationManager.getAppContext());
				}
				
				logMessage(conType);
			}
			break;

		// Screen-off reaches handleScreenState, which acts only on screen-on.
		case 43:
			handleScreenState(false);
			break;
		case 42:
			handleScreenState(true);
			break;
		case 93:
			TrackerHelper.getInstance().handleLicenseOneTimeEvent();			
		default:
			break;
		}
		// Returns 2 for every event, handled or not.
		return 2;
	}

	/**
	 * Passes the current simplified network type to logMessage().
	 */
	private void handleNetworkInfo()
	{
		logMessage(NetworkUtils.getSimplifiedNetworkType(ApplicationManager.getAppContext()));
	}

	/**
	 * Passes the network type to the data plan helper unless disabled.
	 */
	private void logMessage(String conciseNetworkType)
	{
		if(!disabled)
			DataPlanHelper.getInstance().handleNetworkChange(conciseNetworkType);
	}

	/**
	 * handle screen on off events
	 * @param isScreenOnEvent
	 */
	private void handleScreenState(boolean isScreenOnEvent)
	{
		// Exceptions from the status card refresh are logged and do not reach the caller.
		try
		{		
			if(isScreenOnEvent)
			{
				DataPlanHelper.getInstance().refreshStatusCard("NETWORK_MOBILE");
			}			
		}
		catch(Exception e)
		{
			LogHelper.log("NETWORK_MONITOR", 5, "handleScreenOnOffEvent::Exception is thrown by handleAlarmEvent: " + e, e);
		}
	}

	/**
	 * The method will unregister the registered event.
	 */
	public void unregisterListeners()
	{
		LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorEventHandler: un-registering listeners");
		com.bratavio.java.bus.SchedulerHolder.getInstance().unregister(this, 950);	
		com.bratavio.java.bus.DelayedEventScheduler.getInstance().unregister(this, 0);
		com.bratavio.platform.ApplicationManager.getInstance().removeNotifier(4, this, 950);			
		com.bratavio.platform.ApplicationManager.getInstance().removeNotifier(2, this, 950);
		com.bratavio.platform.ApplicationManager.getInstance().removeNotifier(6, this, 1000);

		try
		{
			// An IllegalArgumentException from this call is ignored, so unregistering still
			// completes.
			com.bratavio.java.bus.ScreenStateMonitor.getInstance().unregister(this, 1000);
		}
		catch(IllegalArgumentException e)
		{
			//Ignore the exception
		}
	}

	/**
	 * Registers this handler for its events.
	 */
	public void registerListeners()
	{
		LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorEventHandler: registering listeners.");
		// Notifier 6 and ScreenStateMonitor use priority 1000. The others use 950 or 0, matching
		// the values passed in unregisterListeners.
		com.bratavio.platform.ApplicationManager.getInstance().addNotifier(6, this, 1000);
		com.bratavio.java.bus.ScreenStateMonitor.getInstance().register(this,	1000);
		com.bratavio.platform.ApplicationManager.getInstance().addNotifier(2, this, 950);
		com.bratavio.platform.ApplicationManager.getInstance().addNotifier(4, this, 950);			
		com.bratavio.java.bus.DelayedEventScheduler.getInstance().register(this,	0);
		com.bratavio.java.bus.SchedulerHolder.getInstance().register(this, 950);
	}
}
