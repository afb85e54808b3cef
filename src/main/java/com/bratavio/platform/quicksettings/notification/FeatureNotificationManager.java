/*
 * Builds and keeps a single ongoing notification whose custom layout offers optimise, clean-cache
 * and scan actions plus battery and card-count displays, and reacts to those actions. The start
 * methods check two policy flags each, record analytics, then run a background task, open settings
 * or start a scan, while the update and completion callbacks switch layout parts between their
 * idle and result views and re-post the notification. Every update needs both remoteViews and
 * featureNotification to be non-null. cancelNotification clears both, and the next
 * updateNotification rebuilds them. A clean-cache result is cleared by a timer after a fixed
 * delay.
 */
package com.bratavio.platform.quicksettings.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.common.text.StringHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.QuickSettingsNotificationUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.quicksettings.QuickSettingsDrawables;
import com.bratavio.platform.quicksettings.QuickSettingsLayouts;
import com.bratavio.platform.quicksettings.QuickSettingsResourceIds;
import com.bratavio.platform.quicksettings.QuickSettingsStrings;
import com.bratavio.platform.quicksettings.receivers.QuickSettingsNotificationReceiver;
import com.bratavio.platform.utils.UiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

/**
 * This class manages the events in the quick settings notification area.This
 * includes update notification layout(items), Item click action etc
 * 
 */

public class FeatureNotificationManager
{

	/**
	 * Context used for every system service, resource string and PendingIntent; it is set once in
	 * the constructor and shared by all calls on the singleton.
	 */
	Context context;  

	/**
	 * Exactly one permission is requested, so hasOverlayPermission expects a single result.
	 */
	private static final String[] requiredPermissions = { Manifest.permission.SYSTEM_ALERT_WINDOW };

	/**
	 * The posted notification; null means nothing is built, and the update methods then only log.
	 */
	private Notification featureNotification = null;

	/**
	 * Custom layout shown in the notification; repeated updates add actions to this same object,
	 * which is why clearRemoteViewActions exists.
	 */
	RemoteViews remoteViews;

	/**
	 * Lazily created in getInstance; all callers share this one manager and its state.
	 */
	private static FeatureNotificationManager instance = null;

	/**
	 * Current optimise task; updateOptimiseView treats a non-null task with a null label as "in
	 * progress".
	 */
	OptimizeTask optimiseTask;

	private Timer optimiseResetTimer;

	private Timer cacheResetTimer;

	private CleanCacheTask cleanCacheTask;

	/**
	 * Delay before a clean-cache result is reset, in milliseconds: the result stays visible for
	 * 2000 ms, or 2 seconds.
	 */
	private final long retryDelayMs = 2000;

	/**
	 * Only when this is true does onCleanCacheCompleted change the layout; it is reset to false
	 * there.
	 */
	static boolean cleanCachePending = false;

	/**
	 * Passed to setClickIntents as the clean-cache clickable flag when a result is removed, so
	 * false makes that item use the inert receiver intent.
	 */
	static boolean cacheResultShown = true;

	/**
	 * Passed to setClickIntents as the optimise clickable flag when a result is removed.
	 */
	static boolean optimiseEnabled = true;

	/**
	 * Synchronized lazy creation, so concurrent first calls still produce one instance.
	 */
	public static synchronized FeatureNotificationManager getInstance()
	{

		if (instance == null)
		{
			instance = new FeatureNotificationManager();
		}
		return instance;
	}

	private FeatureNotificationManager()
	{
		context = ApplicationManager.getAppContext(); 
	}

	/**
	 * This method will update default notification icons(Optimize, Cleanache,
	 * scan).
	 */
	public void updateNotification()
	{
		// An existing layout is reused after its old actions are wiped and rebuilt; otherwise a
		// new notification is built. Either way the items are reset to their idle state and the
		// notification is re-posted.
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating quick setting notification icons");
		// Check if notification is present or not

		if (featureNotification != null && remoteViews != null)
		{
			// Clearing first keeps repeated updates from piling more actions onto the same
			// RemoteViews; the item and click actions are then added again.
			clearRemoteViewActions(remoteViews);
			updateFeatureItems();
			setClickIntents(true, true, true);
		}
		else
		{
			createFeatureNotification();
		}
		updateFeatureItems();
		showNotification();
	}

	/**
	 * Uses reflection to empty the private action list and bitmap cache of RemoteViews and to
	 * recalculate its memory use. Each step has its own try block, so a missing field on one
	 * platform level does not stop the remaining steps; failures are only logged.
	 */
	@SuppressWarnings("unchecked")
	private void clearRemoteViewActions(RemoteViews remoteViews2)
	{
		if (remoteViews2 == null)
		{
			return;
		}
		try
		{

			Field actionsField = RemoteViews.class.getDeclaredField("mActions");
			actionsField.setAccessible(true);
			List<Object> actionList = (List<Object>) actionsField.get(remoteViews2);
			if (actionList != null)
				actionList.clear();

		}
		catch (Exception e)
		{
			LogHelper.logException("QUICKSETTINGS_NOTIFICATION", 5, "Error while clearing RemoteView Actions", e);
		}
		try
		{
			Field bitmapCacheField = RemoteViews.class.getDeclaredField("mBitmapCache");
			bitmapCacheField.setAccessible(true);
			Object bitmapCache = bitmapCacheField.get(remoteViews2);
			if (bitmapCache != null)
			{
				Field bitmapsField = bitmapCache.getClass().getDeclaredField("mBitmaps");
				bitmapsField.setAccessible(true);
				List<Object> bitmapList = (List<Object>) bitmapsField.get(bitmapCache);
				// Cached bitmaps are dropped together with the actions that referenced them.
				bitmapList.clear();
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("QUICKSETTINGS_NOTIFICATION", 5, "Error while clearing RemoteView Bitmap cache", e);
		}
		try
		{
			// Called after both lists are emptied so the stored memory figure matches the
			// now-empty views.
			Method m = RemoteViews.class.getDeclaredMethod("recalculateMemoryUsage");
			m.setAccessible(true);
			m.invoke(remoteViews2);
		}
		catch (Exception e)
		{
			LogHelper.logException("QUICKSETTINGS_NOTIFICATION", 5, "Error while clearing RemoteView Bitmap cache", e);
		}
	}

	private void showNotification()
	{
		// Tag null and id 40000 must match cancelNotification, so that posting again replaces the
		// same notification rather than adding a second one.
		if (featureNotification != null)
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Showing feature notification");
			try
			{
				final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(null, 40000, featureNotification);
			}
			catch (Exception e)
			{
				LogHelper.log("QUICKSETTINGS_NOTIFICATION", 5, "Exception while showing:" + e);
			}
		}
		else
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Unable to show quick settings : feature notification : notification is null");
		}

	}

	/**
	 * Each flag selects either the real action intent or a broadcast to
	 * QuickSettingsNotificationReceiver. All inert broadcasts use request code 0, the same intent
	 * and FLAG_UPDATE_CURRENT, so they resolve to one shared PendingIntent.
	 */
	private void setClickIntents(boolean isOptimiseClickable, boolean isCleanCacheClickable, boolean isScanClickable)
	{
		if (remoteViews != null)
		{
			if (isOptimiseClickable)
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_optimise_view, QuickSettingsNotificationUtil.getOptimizePendingIntent(context));
			}
			else
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_optimise_view, PendingIntent.getBroadcast(context, 0, new Intent(context,
						QuickSettingsNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
			}

			if (isCleanCacheClickable)
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_clean_cache_view, QuickSettingsNotificationUtil.getCleanCachePendingIntent(context));
			}
			else
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_clean_cache_view, PendingIntent.getBroadcast(context, 0, new Intent(context,
						QuickSettingsNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
			}

			if (isScanClickable)
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_scan, QuickSettingsNotificationUtil.getScanPendingIntent(context));
			}
			else
			{
				remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_scan, PendingIntent.getBroadcast(context, 0, new Intent(context,
						QuickSettingsNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

	}

	private void createFeatureNotification()
	{
		// If the package has no launch intent, nothing is built: featureNotification and
		// remoteViews stay as they were and showNotification only logs.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(QuickSettingsDrawables.ic_notification);

		Intent intent = null;
		try
		{
			intent = (Intent) context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		catch (NullPointerException nullPointerException)
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 5, "initializeFeatureNotification :" + "Exception " + nullPointerException);
		}
		if (intent != null)
		{

			// Creates an PendingIntent
			final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping outside the custom items opens the app's launcher activity.
			builder.setContentIntent(resultPendingIntent);
			builder.setPriority(2);
			// Ongoing, so the user cannot swipe the notification away; it is removed through
			// cancelNotification.
			builder.setOngoing(true);

			// creating RemoteViews with the feature notification layout
			remoteViews = buildRemoteViews(context);

			// Set click events

			updateFeatureItems();
			// This clear also wipes the visibility actions that updateFeatureItems just added,
			// leaving only the click intents set on the next line.
			clearRemoteViewActions(remoteViews);
			// All three items start clickable with their real action intents.
			setClickIntents(true, true, true);
			// Builds layout
			builder.setContent(remoteViews);
			builder.setVisibility(1);
			final Notification notification = builder.build();
			// The layout is assigned on the built object as well as through the builder.
			notification.contentView = remoteViews;
			featureNotification = notification;
		}

	}

	private RemoteViews buildRemoteViews(Context context)
	{
		return new RemoteViews(context.getPackageName(), QuickSettingsLayouts.phone_quick_settings_feature_notification_layout);
	}

	/**
	 * Puts every item back into its idle state: the entry views are visible and the result views
	 * are hidden. The battery refresh inside only takes effect once featureNotification exists,
	 * and it passes false so nothing is posted here.
	 */
	private void updateFeatureItems()
	{

		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating notification item for features");
		if (remoteViews != null)
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Adding optimisation item");
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_view, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_result, View.GONE);

			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Adding clean cache item");
			remoteViews.setViewVisibility(QuickSettingsResourceIds.iv_clean_cache_separator, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_view, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_result, View.GONE);

			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Adding scan item");
			remoteViews.setViewVisibility(QuickSettingsResourceIds.iv_scan_separator, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_scan, View.VISIBLE);

			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Adding battery item");
			remoteViews.setViewVisibility(QuickSettingsResourceIds.tvBatteryStatus, View.VISIBLE);
			updateBatteryView(QuickSettingsNotificationUtil.getNotificationTag(), false);
		}
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade, so the activity, toast or
	 * settings screen that follows is not hidden behind it.
	 */
	private void sendCloseSystemDialogs(Context context2)
	{
		Intent sendIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context2.sendBroadcast(sendIntent);
	}

	/**
	 * Closes the shade, records the click, then starts the app; any failure while building or
	 * starting the launch intent is only logged.
	 */
	public void onAppIconClick2()
	{

		sendCloseSystemDialogs(context);
		GoogleAnalyticsTracker.getInstance().sendEvent("Quick Settings Notification", "Functionality",
				context.getString(QuickSettingsStrings.qs_analytics_app_icon), null);
		Intent launchIntent;
		try
		{
			launchIntent = UiUtils.createLaunchIntent(context);
			context.startActivity(launchIntent);

		}
		catch (Exception e)
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 5, "onAppIconClick() : Exception  : " + e);
		}

	}

	/**
	 * Uses the same tag and id as showNotification. Nulling both fields makes the next
	 * updateNotification build a fresh layout, and the running tasks are cancelled so their
	 * callbacks find no views to update.
	 */
	public void cancelNotification()
	{
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(null, 40000);
		featureNotification = null;
		remoteViews = null;

		if (optimiseTask != null)
		{
			optimiseTask.cancel(true);
			optimiseTask = null;

		}

		if (cleanCacheTask != null)
		{
			cleanCacheTask.cancel(true);
			cleanCacheTask = null;
		}

		if (cacheResetTimer != null)
		{
			cacheResetTimer.cancel();
			cacheResetTimer.purge();
			cacheResetTimer = null;
		}
	}

	public void startOptimisation()
	{
		// Both policy flags must be enabled. When either is off, the license status message, if
		// not empty, is shown as a toast and the shade is closed; in every case the method then
		// returns without starting anything.
		final boolean isOptimiseAllowed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(31);

		final boolean isOptimiseLicensed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(14);

		if (!isOptimiseAllowed || !isOptimiseLicensed)
		{
			final String error = LicenseHelper.getStatusMessage();
			if (!TextUtils.isEmpty(error))
			{
				UiUtils.makeToast(error, Toast.LENGTH_SHORT);
				sendCloseSystemDialogs(context);
			}
			return;
		}
		AppsFlyerTracker.trackEvent("type_optimize", context.getString(QuickSettingsStrings.qs_analytics_optimise));

		GoogleAnalyticsTracker.getInstance().sendEvent("Quick Settings Notification", "Functionality",
				context.getString(QuickSettingsStrings.qs_analytics_optimise), null);

		try
		{
			// A click during a running optimisation cancels that task and starts a new one, unlike
			// clean cache, which keeps the running task.
			if (optimiseTask != null && AsyncTask.Status.RUNNING == optimiseTask.getStatus())
			{
				LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "optimization already running");

				optimiseTask.cancel(true);
				optimiseTask = null;
			}
			optimiseTask = new OptimizeTask(this);
			// Parallel execution lets this task run alongside the clean-cache task instead of
			// waiting for it.
			AsyncTaskCompat.executeParallel(optimiseTask, new Void[0]);
		}

		catch (Exception e)
		{
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Error while starting optimisation task");
		}

	}

	// Method to update optimise view
	public synchronized void updateOptimiseView(String cleanedMemory)
	{
		// A null label while a task exists marks the start: the entry view is swapped for the
		// result view. Any other call, meaning a non-null label or no task, restores the idle view
		// through removeOptimiseResult.
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating optimise view : ramPercentage : " + cleanedMemory);

		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Optimize module present so updating view : " + cleanedMemory);

		if (remoteViews != null && featureNotification != null)
		{

			if (optimiseTask != null && cleanedMemory == null)
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_view, View.GONE);

				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_result, View.VISIBLE);
				// Setting defaults to 0 means re-posting plays no default sound, vibration or
				// lights.
				featureNotification.defaults = 0;
			}
			else
			{
				LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Final  for optimisation ");
				removeOptimiseResult();

				featureNotification.defaults = 0;
			}

			showNotification();
		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to update optimise views: remote view is null");
		}
	}

	/**
	 * Restores the optimise entry view, cancels any pending reset timer and rebuilds the click
	 * intents from the static flags before re-posting.
	 */
	private void removeOptimiseResult()
	{
		if (remoteViews != null && featureNotification != null)
		{
			if (optimiseResetTimer != null)
			{
				optimiseResetTimer.cancel();
				optimiseResetTimer.purge();
				optimiseResetTimer = null;
			}
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_view, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_optimise_result, View.GONE);
			featureNotification.defaults = 0;
			setClickIntents(optimiseEnabled, cacheResultShown, true);
			showNotification();
		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to remove optimization result : remote view or notification is null");
		}
	}

	public void startCleanCache()
	{

		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "click on clean cache");
		// Check cache clean service is licensed

		final boolean isCleanCacheAllowed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(31);

		// Needs the same shared policy flag as optimise and scan, plus its own flag.
		final boolean isCleanCacheLicensed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(38);

		if (!isCleanCacheAllowed || !isCleanCacheLicensed)
		{
			final String error = LicenseHelper.getStatusMessage();

			if (!TextUtils.isEmpty(error))
			{
				UiUtils.makeToast(error, Toast.LENGTH_SHORT);
				sendCloseSystemDialogs(context);
			}
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "quick settings service or clean cache service is not licensed");
			return;
		}

		AppsFlyerTracker.trackEvent("type_cache", context.getString(QuickSettingsStrings.qs_analytics_clean_cache));
		GoogleAnalyticsTracker.getInstance().sendEvent("Quick Settings Notification", "Functionality",
				context.getString(QuickSettingsStrings.qs_analytics_clean_cache), null);

		// Open storage settings for android 6.0 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From Android 6.0 (SDK 23) on, the system storage settings screen opens instead of
			// running a task, so no task is started and no result is shown.
			sendCloseSystemDialogs(context);
			CleanCacheHelper.openStorageSettings();
		}
		else
		{

			// When opening is not permitted, the shade closes and no task starts.
			if (!CleanCacheHelper.openCleanCacheIfPermitted())
			{
				sendCloseSystemDialogs(context);
				return;
			}

			try
			{

				// A running clean task is left alone; a second click does not start another.
				if (cleanCacheTask != null && AsyncTask.Status.RUNNING == cleanCacheTask.getStatus())
				{
					LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "cache cleaning  already running");
				}
				else
				{
					cleanCacheTask = new CleanCacheTask(this);
					AsyncTaskCompat.executeParallel(cleanCacheTask, new Void[0]);
				}
			}
			catch (Exception e)
			{
				LogHelper.logException("QUICKSETTINGS_NOTIFICATION", 1, "Error while starting clean cache task", e);
			}
		}

	}

	public void startScan()
	{
		// Same gate as optimise, with the scan-specific policy flag in place of the optimise one.
		final boolean isScanAllowed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(31);

		final boolean isScanLicensed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(2);

		if (!isScanAllowed || !isScanLicensed)
		{
			final String error = LicenseHelper.getStatusMessage();
			if (!TextUtils.isEmpty(error))
			{
				UiUtils.makeToast(error, Toast.LENGTH_SHORT);
				sendCloseSystemDialogs(context);
			}
			return;
		}

		AppsFlyerTracker.trackEvent("type_scan", context.getString(QuickSettingsStrings.qs_analytics_scan));
		GoogleAnalyticsTracker.getInstance().sendEvent("Quick Settings Notification", "Functionality",
				context.getString(QuickSettingsStrings.qs_analytics_scan), null);

		try
		{
			// The shade is closed only if starting the scan did not throw.
			ScanUtil.startQuickScan2(); 
			sendCloseSystemDialogs(context);
		}
		catch (NoSuchMethodError e)
		{
			// NoSuchMethodError is an Error, not an Exception, so it needs its own catch to avoid
			// crashing when the scan method is absent.
			LogHelper.log("QUICKSETTINGS_NOTIFICATION", 5, "Error : Scan utils method not found");
		}
		catch (Exception e)
		{
			LogHelper.logException("QUICKSETTINGS_NOTIFICATION", 5, "Error while scanning", e);
		}

	}

	public synchronized void updateCleanCacheView(String cleanedLabel)
	{
		// A null label while a clean task exists shows the result area with its animation. A
		// non-null label only logs the size; the tick and the reset are handled by
		// onCleanCacheCompleted.
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating clean cache view : cleanCacheSize : " + cleanedLabel);

		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Clean cache module present so updating view : " + cleanedLabel);

		if (remoteViews != null && featureNotification != null)
		{
			if (cleanCacheTask != null && cleanedLabel == null)
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_view, View.GONE);
				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_result, View.VISIBLE);
				remoteViews.setViewVisibility(QuickSettingsResourceIds.iv_cache_clean_anim, View.VISIBLE);

				featureNotification.defaults = 0;
			}
			else
			{
				// final cache cleaned size actually returned by task
				LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Final Clean cache size : " + cleanedLabel);
				featureNotification.defaults = 0;
			}
			// show the changes
			showNotification();
		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to update clean cache views: remote view is null");
		}
	}

	// Method to update cache cleaning result to remoteviews
	public void onCleanCacheCompleted(String cleanResult)
	{
		// Drops the task reference first, so later progress calls no longer see a running task.
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "onCleanCacheCompleted : " + cleanResult);
		// Dump  clean cache task
		cleanCacheTask = null;

		// Runs only when a clean was marked pending; otherwise the result is ignored apart from
		// the log line.
		if (cleanCachePending)
		{
			cleanCachePending = false;
			cacheResultShown = true;

			// If the notification was cancelled meanwhile, it is rebuilt with the result area
			// already showing, so the tick below has somewhere to appear.
			if (remoteViews == null)
			{
				createFeatureNotification();
				updateFeatureItems();
				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_view, View.GONE);
				remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_result, View.VISIBLE);
			}

			// The animation is replaced by the tick icon.
			remoteViews.setViewVisibility(QuickSettingsResourceIds.iv_cache_clean_tick, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.iv_cache_clean_anim, View.GONE);
			// The result area gets the inert receiver broadcast, so tapping it during the result
			// period does nothing visible.
			remoteViews.setOnClickPendingIntent(QuickSettingsResourceIds.ll_clean_cache_result,
					PendingIntent.getBroadcast(context, 0, new Intent(context, QuickSettingsNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
			featureNotification.defaults = 0;
			if (cleanResult != null)
			{

				// The toast style depends on the overlay permission: with it, a success toast;
				// without it, an error toast with the same text.
				if (hasOverlayPermission())
				{
					UiUtils.showSuccessToast(cleanResult, Toast.LENGTH_LONG);
				}
				else
				{
					UiUtils.showErrorToast(cleanResult, Toast.LENGTH_LONG);
				}
			}
			showNotification();
			// Starts the delay after which the result is reset.
			scheduleResultReset();
		}
	}

	static boolean hasOverlayPermission()
	{
		// Any result other than a single-element array, null included, counts as no permission.
		boolean[] results = PermissionUtil.checkPermissions(ApplicationManager.getAppContext(), requiredPermissions);
		if (results != null && results.length == 1)
		{
			return results[0];
		}
		return false;
	}

	// utility method to remove clean cache results from notification after some
	// delay
	private void scheduleResultReset()
	{
		// remove previous schedule
		if (cacheResetTimer != null)
		{
			// Cancelling the old timer leaves at most one pending reset, so a second completion
			// restarts the full delay.
			cacheResetTimer.cancel();
			cacheResetTimer.purge();
			cacheResetTimer = null;
		}
		// Set next schedule
		cacheResetTimer = new Timer();

		RefreshTimerTask removalTask = new RefreshTimerTask(this);

		// Runs once, on the Timer's own background thread, after retryDelayMs.
		cacheResetTimer.schedule(removalTask, retryDelayMs);
	}

	/**
	 * Also cancels the pending reset timer, so an early call prevents a later duplicate reset.
	 */
	final void removeCleanCacheResult()
	{
		if (remoteViews != null && featureNotification != null)
		{
			if (cacheResetTimer != null)
			{
				cacheResetTimer.cancel();
				cacheResetTimer.purge();
				cacheResetTimer = null;
			}
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_view, View.VISIBLE);
			remoteViews.setViewVisibility(QuickSettingsResourceIds.ll_clean_cache_result, View.GONE);
			featureNotification.defaults = 0;
			// Click intents are rebuilt because onCleanCacheCompleted left the result area with an
			// inert intent.
			setClickIntents(optimiseEnabled, cacheResultShown, true);
			showNotification();
		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to remove clean cache result : remote view or notification is null");
		}
	}

	/**
	 * A null or empty status hides the whole battery block. Otherwise the status text and the
	 * current level are shown, for example level 57 gives "57%". Passing false for updateView
	 * changes the layout without re-posting, so the caller can post later.
	 */
	public synchronized void updateBatteryView(String batteryStatus, boolean updateView)
	{
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating battery view : info=" + batteryStatus + ",notify=" + updateView);
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Battery module present so updating view");

		if (remoteViews != null && featureNotification != null)
		{
			if (StringHelper.isNullOrEmpty(batteryStatus))
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.llBatteryInfo, View.GONE);
			}
			else
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.llBatteryInfo, View.VISIBLE);
				remoteViews.setTextViewText(QuickSettingsResourceIds.tvBatteryStatus, batteryStatus);
				remoteViews.setTextViewText(QuickSettingsResourceIds.tvBatteryPerc, DeviceInfo.getBatteryLevel(context) + "%");
			}

			featureNotification.defaults = 0;
			if (updateView)
			{
				showNotification();
			}

		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to update Battery views: remote view is null");
		}
	}

	public synchronized void updateCardCountView(int count)
	{
		LogHelper.log("QUICKSETTINGS_NOTIFICATION", 1, "Updating updateCardCountView : count=" + count);
		if (remoteViews != null && featureNotification != null)
		{
			// Counts from 1 to 99 appear as plain text, for example 5 gives "5". Zero, negative
			// values and counts of 100 or more hide the badge.
			if (count >= 1 && count <= 99)
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.tvCardCount, View.VISIBLE);
				remoteViews.setTextViewText(QuickSettingsResourceIds.tvCardCount, "" + count);
			}
			else
			{
				remoteViews.setViewVisibility(QuickSettingsResourceIds.tvCardCount, View.GONE);
			}

			featureNotification.defaults = 0;
			showNotification();
		}
		else
		{
			LogHelper.log("ENHANCED_NOTIFICATION", 5, "Failed to update views: remote view is null");
		}
	}
}
