package com.bratavio.sdk.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Runs the data usage tracker: it owns the context, the tracker database, the receivers for the
 * tracker's system events, the periodic tracker alarm (ACTION_NM_TRACKER_EVENT) and the day timer,
 * and answers the usage queries of NetworkMonitorFacade. From API 23 usage is read from
 * NetworkStatsManager (NetworkUsageCollector); below it from the TrafficStats records that
 * NetworkUsageTracker keeps.
 */
class NetworkMonitorController
{
	private static final String LOG_TAG = "NETWORK_MONITOR_SDK";
	private static final String PREF_FILE = "PrefNetworkMonitor";
	static final String ACTION_TRACKER_EVENT = "com.bratavio.sdk.networkmonitor.ACTION_NM_TRACKER_EVENT";

	/** Tracker alarm period while the screen is on and a data plan is watched. */
	private static final long PERIOD_PLAN_SCREEN_ON = 60000L;
	/** Tracker alarm period while the screen is on. */
	private static final long PERIOD_SCREEN_ON = 300000L;
	/** Tracker alarm period while the screen is off. */
	private static final long PERIOD_SCREEN_OFF = 1800000L;

	private static NetworkMonitorController instance;

	private Context context;
	private boolean initialized;
	private boolean serviceStarted;
	private NetworkMonitorReceiver eventReceiver;
	private ManualDateTimeChangeReceiver timeSetReceiver;
	private CustomTimer dayTimer;

	private NetworkMonitorController()
	{
	}

	public static synchronized NetworkMonitorController getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkMonitorController();
		}
		return instance;
	}

	public static synchronized void reset()
	{
		instance = null;
	}

	public Context getContext()
	{
		return context;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public synchronized void init(Context ctx, EarlierAppUsage earlierAppUsage)
	{
		LogHelper.log(LOG_TAG, 3, "NetworkMonitorController::init.");
		context = ctx.getApplicationContext();
		NetworkMonitorDbHolder.openDatabase(context);
		if (earlierAppUsage != null)
		{
			NetworkUsageStore.getInstance().setEarlierAppUsage(new DataUsage(earlierAppUsage.rxUsage, earlierAppUsage.txUsage));
		}
		if (getLastSavedTime() == 0L)
		{
			saveLastSavedTime(System.currentTimeMillis());
		}
		initialized = true;
	}

	/**
	 * Starts the tracker from the settings of an older tracker, copying its table when given.
	 */
	public synchronized void initWithListeners(Context ctx, LegacyTrackerSettings legacy, LegacySharedPrefSettings prefSettings,
			DatabaseWrapper legacyDb, String tableName)
	{
		init(ctx, null);
		NetworkUsageStore store = NetworkUsageStore.getInstance();
		if (legacy != null)
		{
			LogHelper.log(LOG_TAG, 1, "NetworkMonitorController::initWithListeners:legacy: " + legacy);
			store.setTrackerEnabled(legacy.isTrackerEnabled);
			store.setEarlierAppUsage(new DataUsage(legacy.earlierAppRxUsage, legacy.earlierAppTxUsage));
			store.setBytesBeforeReset(new DataUsage(legacy.rxBytesBeforeReset, legacy.txBytesBeforeReset));
			store.setWifiApEnabled(legacy.isWifiAPEnabled);
			store.setWifiStartOffset(new DataUsage(legacy.wifiRxStartOffset, legacy.wifiTxStartOffset));
			store.setWifiLatestOffset(new DataUsage(legacy.wifiRxLatestOffset, legacy.wifiTxLatestOffset));
			if (legacy.lastConnectedNetwork != null)
			{
				store.setLastConnectedNetwork(legacy.lastConnectedNetwork);
			}
		}
		if (prefSettings != null && prefSettings.activationTimeStamp > 0L)
		{
			saveLastSavedTime(prefSettings.activationTimeStamp);
		}
		if (legacyDb != null && tableName != null)
		{
			try
			{
				NetworkMonitorDbHolder.getDatabase().copyTable(context, legacyDb, tableName, true);
			}
			catch (Exception e)
			{
				LogHelper.logWithTrace(LOG_TAG, 5, "initWithListeners::copy of legacy table failed", e, true);
			}
		}
	}

	public synchronized void stop()
	{
		onServiceStop();
		unregisterReceivers();
		initialized = false;
	}

	public void addNetworkListener(IndividualNetworkPlanSettings plan)
	{
		DataTracker.getInstance().addPlan(plan);
	}

	public void removeNetworkListener(IndividualNetworkPlanSettings plan)
	{
		DataTracker.getInstance().removePlan(plan);
	}

	/**
	 * A network is connected (or the tracker service starts): the receivers and timers are set and
	 * the new network is booked from now on.
	 */
	public synchronized void onServiceStart()
	{
		if (!initialized)
		{
			return;
		}
		LogHelper.log(LOG_TAG, 3, "NetworkMonitorController::onServiceStart.");
		registerReceivers();
		TrackerController.getInstance().handleNetworkChange();
		serviceStarted = true;
		updateDataTrackingFrequency(isScreenOn());
	}

	/**
	 * The network is gone (or the tracker service stops): usage so far is saved and the tracker
	 * alarm stops.
	 */
	public synchronized void onServiceStop()
	{
		if (!initialized)
		{
			return;
		}
		LogHelper.log(LOG_TAG, 3, "NetworkMonitorController::onServiceStop.");
		TrackerController.getInstance().saveNetworkState();
		serviceStarted = false;
		cancelTrackerAlarm();
	}

	/** Connectivity changed: usage is booked to the network it was used on and plans are checked. */
	public void handleAlarmEvent()
	{
		TrackerController.getInstance().handleNetworkChange();
		DataTracker.getInstance().handleNetworkChange();
	}

	/** The phone is shutting down: everything counted so far is written. */
	public void onAlarmEvent()
	{
		TrackerController.getInstance().flushNetworkState();
	}

	/** Tracker alarm: usage is written and the plans are checked against it. */
	public void handleTimeChange()
	{
		TrackerController.getInstance().saveNetworkState();
		DataTracker.getInstance().handleAlarmEvent();
	}

	public void handleScreenOnOffEvent(boolean screenOn)
	{
		TrackerController.getInstance().saveNetworkState();
		updateDataTrackingFrequency(screenOn);
	}

	/** The day changed (timer, or date/time set by hand). */
	public void handleManualDateChange()
	{
		TrackerController.getInstance().flushNetworkState();
		DataTracker.getInstance().handleDateChange();
		SecurePrefs.putLong2(context, PREF_FILE, PrefKeys.previousDayTimestampKey, System.currentTimeMillis());
	}

	/**
	 * Sets how often the tracker alarm fires: often while the screen is on (more often while a plan
	 * is watched), rarely while it is off.
	 */
	public void updateDataTrackingFrequency(boolean screenOn)
	{
		if (context == null || !serviceStarted)
		{
			return;
		}
		long period = !screenOn ? PERIOD_SCREEN_OFF
				: (DataTracker.getInstance().hasDataPlan() ? PERIOD_PLAN_SCREEN_ON : PERIOD_SCREEN_ON);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null)
		{
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, android.os.SystemClock.elapsedRealtime() + period,
					period, createTrackerIntent());
		}
	}

	public void registerListeners()
	{
		NetworkChangeRegistrar.registerNetworkMonitor(context);
	}

	public void unregisterListeners()
	{
		NetworkChangeRegistrar.unregisterNetworkMonitor(context);
	}

	private PendingIntent createTrackerIntent()
	{
		Intent intent = new Intent(ACTION_TRACKER_EVENT);
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void cancelTrackerAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null)
		{
			alarmManager.cancel(createTrackerIntent());
		}
	}

	private void registerReceivers()
	{
		if (eventReceiver != null)
		{
			return;
		}
		eventReceiver = new NetworkMonitorReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TRACKER_EVENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
		registerReceiver(eventReceiver, filter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		registerReceiver(eventReceiver, packageFilter);

		timeSetReceiver = new ManualDateTimeChangeReceiver();
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeSetReceiver, timeFilter);

		dayTimer = new CustomTimer(AlarmManager.INTERVAL_DAY);
		dayTimer.schedule(context);
	}

	private void registerReceiver(android.content.BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= 33)
		{
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			context.registerReceiver(receiver, filter);
		}
	}

	private void unregisterReceivers()
	{
		try
		{
			if (eventReceiver != null)
			{
				context.unregisterReceiver(eventReceiver);
			}
			if (timeSetReceiver != null)
			{
				context.unregisterReceiver(timeSetReceiver);
			}
		}
		catch (Exception e)
		{
			LogHelper.log(LOG_TAG, 5, "NetworkMonitorController::unregisterReceivers: " + e.getMessage());
		}
		eventReceiver = null;
		timeSetReceiver = null;
		if (dayTimer != null)
		{
			dayTimer.cancel(context);
			dayTimer = null;
		}
	}

	private boolean isScreenOn()
	{
		android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm == null || pm.isInteractive();
	}

	/** Device usage (all apps) of the query's network and range. */
	public static DataUsage getUsageInRange(UsageQuery query)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			return NetworkUsageCollector.getDeviceUsage(getInstance().getContext(), getNetworkTypeIndex(query.networkType),
					query.subscriberId, query.fromDate.getTimeInMillis(), query.toDate.getTimeInMillis());
		}
		return NetworkUsageTracker.getAppDataUsage(query);
	}

	/** Usage of the query's app (uid, or package below API 23) on its network and range. */
	public static DataUsage getUsageRecord(UsageQuery query)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			return NetworkUsageCollector.getTotalDataUsage(query);
		}
		return NetworkUsageTracker.getAppDataUsage(query);
	}

	public static HashMap<AppInfo, AppDataUsage> getUsageByNetworkType(UsageQuery query)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			return NetworkUsageCollector.collectAppUsage(query);
		}
		return NetworkUsageTracker.getInstance().getAppwiseDataUsage(query);
	}

	public static TreeMap<Calendar, DataUsage> getUsageByDate(UsageQuery query)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			return NetworkUsageCollector.getDailyUsage(query);
		}
		return NetworkUsageTracker.getInstance().getDaywiseDataUsage(query);
	}

	/** The first day with tracked usage on the network type, or null. */
	public static Calendar getTrackedCalendar(String networkType)
	{
		return NetworkUsageTracker.getInstance().getOldestRecordDate(networkType);
	}

	/** When tracking began (saved when the tracker is switched on). */
	public static long getLastSavedTime()
	{
		Context ctx = getInstance().getContext();
		return ctx == null ? 0L : SecurePrefs.getLong2(ctx, PREF_FILE, PrefKeys.activationTimeStampKey, 0L);
	}

	public static void saveLastSavedTime(long time)
	{
		SecurePrefs.putLong2(getInstance().getContext(), PREF_FILE, PrefKeys.activationTimeStampKey, time);
	}

	public static void clearTrackingPreferences()
	{
		Context ctx = getInstance().getContext();
		SecurePrefs.remove2(ctx, PREF_FILE, PrefKeys.activationTimeStampKey);
		SecurePrefs.remove2(ctx, PREF_FILE, PrefKeys.previousDayTimestampKey);
	}

	/** Start (00:00:00.000) of the given day. */
	public static Calendar createCalendar(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, 0, 0, 0);
		return calendar;
	}

	/** End (23:59:59.999) of the given day. */
	public static Calendar createEndOfDay(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar;
	}

	/** ConnectivityManager type of a tracker network name. */
	public static int getNetworkTypeIndex(String networkType)
	{
		return "NETWORK_WIFI".equalsIgnoreCase(networkType) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * From API 23 NetworkStatsManager keeps the history, so the tracker's own records and its
	 * TrafficStats baselines are dropped.
	 */
	public static void cleanupLegacyTracker(Context ctx)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			ctx.deleteDatabase("QhNetworkMonitorDb");
		}
	}
}
