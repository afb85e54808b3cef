/*
 * Drives the storage clean-cache widget: it draws the storage percent and state label in the 1x1
 * and 4x1 layouts, and it reacts to clicks by opening storage settings on API 23 and later, or by
 * starting a CleanCacheTask on older devices with this object as its result listener.
 * registerEvents subscribes this object to notifier 6, so handle redraws the widget through
 * onDestroyWidget. refreshWidget flags the running task as cancelled. onAsyncTaskStarted reads the
 * task's Long result to show an interrupted, empty or cleaned message, and onActionSelected
 * restores the initial view. The cancelled flag is shared by the click, cancel and result paths.
 */
package com.bratavio.platform.cleancachewidget.task;

import android.os.Build;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.cleancachewidget.R;
import com.bratavio.platform.cleancachewidget.providers.CleanCache1x1WidgetProvider;
import com.bratavio.platform.cleancachewidget.providers.CleanCache4x1WidgetProvider;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

/**
 * <p>
 * This is the class which is notified when the state of the clean cache widget
 * is changed. The action can be a quick start or cancelling the running
 * operation.
 * </p>
 */
@SuppressWarnings("deprecation")
public class CleanCacheWidget extends BaseWidget implements Handler2,
		ResultListener
{
	/**
	 * Task from the latest pre-M clean click, held so refreshWidget can flag it. It is null until
	 * the first clean starts, and each new clean replaces it.
	 */
	private CleanCacheTask cleanTask;

	/**
	 * Set by refreshWidget and cleared when a new clean starts. onAsyncTaskStarted uses it to tell
	 * a cancelled run with a zero result apart from an empty cache.
	 */
	private boolean cancelled = false;

	@Override
	public void registerEvents()
	{
		super.registerEvents();
		LogHelper.log("SCAN_CACHE", 1,
				"on create for widget");
		// Passes the same three arguments that unregisterEvents gives to removeNotifier.
		ApplicationManager.getInstance().addNotifier(
				6, this,
				5000);
	}

	@Override
	public void unregisterEvents()
	{
		super.unregisterEvents();
		ApplicationManager.getInstance().removeNotifier(
				6, this,
				5000);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyWidget()
	{
		LogHelper.log("SCAN_CACHE", 1, "on refresh");
		EventSource buildInfo = ApplicationManager.getInstance()
				.getBuildInfo();
		// A null build info counts as unlicensed, so it takes the uninitialized branch below.
		boolean isServiceLicensed = buildInfo != null
				&& buildInfo.canActivate();
		if (isServiceLicensed)
		{
			final String title;
			final String buttonText;
			final int storagePercent; // used to update storage text
			final int drawableIndex;

			// drawableIndex picks the storage state, and getStateLabelRes maps it to the label
			// used in the title.
			drawableIndex = StorageCardHelper
					.getStorageState(StorageCardHelper.getStoragePercent());

			storagePercent = StorageCardHelper.getStoragePercent();

			buttonText = ResourceUtils.getString(R.string.btn_widget_clean_cache);
			// For a percent of 42, the 1x1 text is "42%".
			String storLevel = "" + storagePercent + "%";
			showInitial1x1(storLevel, buttonText, drawableIndex);

			title = ""
					+ ResourceUtils.getString(R.string.title_widget_storage)
					+ " "
					+ ResourceUtils.getString(StorageCardHelper
							.getStateLabelRes(drawableIndex));
			LogHelper.log("SCAN_CACHE", 1, title);
			String statusMsg = ResourceUtils.getString(R.string.clean_cache_4x1_clean)
					+ "\n" + ResourceUtils.getString(R.string.clean_cache_4x1_cache);
			// The 4x1 subtitle is the bare percent followed by the "left" string, and the status
			// text spans two lines.
			showInitial4x1(title, "" + storagePercent
					+ ResourceUtils.getString(R.string.left), statusMsg, drawableIndex);
		}
		else
		{
			// When unlicensed, the uninitialized layouts are shown with no percent, and the 4x1
			// subtitle is empty.
			String message = LicenseHelper.getStatusMessage();
			LogHelper.log("SCAN_CACHE", 1,
					" isServiceLicensed return false : The reason of failure:"
					+ message);
			final int drawableIndex;

			drawableIndex = StorageCardHelper
					.getStorageState(StorageCardHelper.getStoragePercent());
			final String title = ResourceUtils
					.getString(R.string.title_widget_storage)
					+ " "
					+ ResourceUtils.getString(StorageCardHelper
							.getStateLabelRes(drawableIndex));
			LogHelper.log("SCAN_CACHE", 1,
					"title for widget:" + title);
			showUninitialized1x1(title,
					ResourceUtils.getString(R.string.btn_widget_clean_cache));
			final String statusMessage = ""
					+ ResourceUtils.getString(R.string.clean_cache_4x1_clean) + "\n"
					+ ResourceUtils.getString(R.string.clean_cache_4x1_cache);
			showUninitialized4x1(title, "", statusMessage);
			// The reason is logged a second time only when it is non-null and non-empty.
			if (message != null && !message.isEmpty())
			{
				LogHelper.log("SCAN_CACHE", 1,
						"UnInitialization done and reason:" + message);

			}
		}
	}

	@Override
	public void openSettings()
	{
		StorageCardHelper.openStorageBackStack();
	}

	/**
	 * Acts on a click on the widget. Sends the analytics event for the widget
	 * size, then either opens the storage settings or starts cleaning the
	 * cache, showing the progress on the widget.
	 */
	@Override
	public void onUpdate(int widgetAction)
	{
		// If this returns false, the click does nothing at all: no analytics and no clean.
		if (CleanCacheHelper.openCleanCacheIfPermitted())
		{
			// 100 tags the event as from the 1x1 widget and 200 as from the 4x1. Any other value
			// sends no event but still continues below.
			if (widgetAction == 100)
			{
				String appLabel = ResourceUtils
						.getString(R.string.ga_clean_cache_from_widget)
						+ ResourceUtils.getString(R.string.ga_1X1);
				LogHelper
						.log("SCAN_CACHE", 1,
								"widget analytics:" + appLabel);
				AnalyticsTracker.getInstance().sendEvent("Storage",
						"Functionality", appLabel, null);
			}
			else if (widgetAction == 200)
			{
				String appLabel = ResourceUtils
						.getString(R.string.ga_clean_cache_from_widget)
						+ ResourceUtils.getString(R.string.ga_4X1);
				LogHelper
						.log("SCAN_CACHE", 1,
								"widget analytics:" + appLabel);
				AnalyticsTracker.getInstance().sendEvent("Storage",
						"Functionality", appLabel, null);

			}
			// From API 23 the widget never cleans the cache itself; it only opens the storage
			// settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				CleanCacheHelper.openStorageSettings();

			} else
			{
				// Cleared before each run so that an earlier cancel cannot mark this run as
				// interrupted.
				cancelled = false;
				LogHelper.log("SCAN_CACHE", 1,
						"action button is clicked");
				final boolean isCacheCleaned = CleanCacheHelper
						.isCleanCardDismissed();
				LogHelper.log("SCAN_CACHE", 1,
						"cleaning cache Widget : isCacheCleaned:"
								+ isCacheCleaned);
				// When isCleanCardDismissed returns true, no task starts and the empty-cache
				// result is shown instead.
				if (!isCacheCleaned)

				{
					final int drawableIndex;
					// Start the clean cache task with the listener set to
					// this same class.
					drawableIndex = StorageCardHelper
							.getStorageState(StorageCardHelper
									.getStoragePercent());
					// The progress views are drawn before the task starts, so the widget shows
					// "cleaning" at once.
					showProgress1x1(ResourceUtils.getString(R.string.cleaning),
							drawableIndex);
					showProgressNoSubtext(
							ResourceUtils.getString(R.string.cleaning), null, null,
							drawableIndex);
					cleanTask = new CleanCacheTask();
					cleanTask.setListener(this);
					// executeParallel runs the task on the AsyncTask thread pool instead of the
					// serial executor, with no parameters.
					android.support.v4.os.AsyncTaskCompat.executeParallel(
							cleanTask, new Void[0]);
				}
				else
				{
					// Nothing to clean: show the empty cache message, then
					// restore the normal widget text.
					final int drawableIndex;
					drawableIndex = StorageCardHelper
							.getStorageState(StorageCardHelper
									.getStoragePercent());
					showResult1x1(
							ResourceUtils.getString(R.string.cache_empty),
							drawableIndex);
					showResultNoSubtext(
							ResourceUtils.getString(R.string.cache_empty),
							drawableIndex);
					// This blocks the calling thread for two seconds so the result stays visible.
					// If interrupted, the wait is only logged, and the initial view is redrawn
					// early.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						LogHelper.logException("SCAN_CACHE", 1, "Interrupted sleep in widget task",e);
					}
					onDestroyWidget();
				}
			}
		}
	}

	@Override
	public void onCreateWidget()
	{
	}

	@Override
	public void refreshWidget()
	{
		// This is the cancel path: it sends the interruption analytics event, then raises the
		// flags.
		LogHelper.log("SCAN_CACHE", 1,
				"on click of cancel button for widget");
		AnalyticsTracker.getInstance().sendEvent("Storage",
				"Functionality",
				ResourceUtils.getString(R.string.ga_clean_cache_interrupted_from_widget), null);
		cancelled = true;
		// Before any clean has started cleanTask is null, and only the widget flag is set.
		if (cleanTask != null)
		{
			cleanTask.setCancelled(true);
		}
	}

	@Override
	public void onLegacyDisabled()
	{
	}

	@Override
	public int getIconId()
	{
		return 3;
	}

	@Override
	public int getLayoutId()
	{
		return 3;
	}

	@Override
	public Class<? extends BaseWidgetProvider> getEnabledWidgetClass()
	{
		return CleanCache1x1WidgetProvider.class;
	}

	@Override
	public Class<? extends BaseWidgetProvider> getDisabledWidgetClass()
	{
		return CleanCache4x1WidgetProvider.class;
	}

	@Override
	public void onActionSelected(TaskResult result)
	{
		// The result argument is ignored, and the licensed initial views are redrawn the same way
		// as in onDestroyWidget, without checking the licence.
		final int drawableIndex;

		drawableIndex = StorageCardHelper.getStorageState(StorageCardHelper
				.getStoragePercent());
		final String statusMsg;
		final int storagePercent;
		final String buttonText;

		storagePercent = StorageCardHelper.getStoragePercent();
		buttonText = ResourceUtils.getString(R.string.btn_widget_clean_cache);

		showInitial1x1("" + storagePercent + "%",
				buttonText, drawableIndex);

		String title = "" + ResourceUtils.getString(R.string.title_widget_storage)
				+ " "
				+ ResourceUtils.getString(StorageCardHelper
						.getStateLabelRes(drawableIndex));
		LogHelper.log("SCAN_CACHE", 1, title);
		statusMsg = "" + ResourceUtils.getString(R.string.clean_cache_4x1_clean)
				+ "\n" + ResourceUtils.getString(R.string.clean_cache_4x1_cache);
		showInitial4x1(title, "" + storagePercent
				+ ResourceUtils.getString(R.string.left), statusMsg,
				drawableIndex);
	}

	@Override
	public void onAsyncTaskStarted(TaskResult result)
	{
		// A null result leaves whatever views are currently shown in place.
		if (result != null)
		{
			final int drawableIndex;

			drawableIndex = StorageCardHelper
					.getStorageState(StorageCardHelper.getStoragePercent());
			// set the view for final update
			LogHelper.log("SCAN_CACHE", 1,
					"on progress update for widget");
			// The data must be a non-null Long, because unboxing null in the comparisons below
			// throws.
			Long cacheSize = (Long) result.getData();

			// Zero with cancelled shows interrupted, zero without cancelled shows empty, and a
			// non-zero size shows as cleaned even after a cancel.
			if (0L == cacheSize.longValue() && cancelled)
			{
				showResult1x1(
						ResourceUtils
								.getString(R.string.widget_clean_cache_interrupted),
						drawableIndex);
				showResultNoSubtext(
						ResourceUtils
								.getString(R.string.widget_clean_cache_interrupted),
						drawableIndex);
			}

			else if (0L == cacheSize.longValue())
				// Nothing was cleaned.
			{
				showResult1x1(ResourceUtils.getString(R.string.cache_empty),
						drawableIndex);
				showResultNoSubtext(ResourceUtils.getString(R.string.cache_empty),
						drawableIndex);
			}

			else
			{
				// The 1x1 shows "cleaned" and the size on two lines, while the 4x1 inserts the
				// size into the formatted success message.
				final String size = SizeFormatter
						.formatDouble(cacheSize.longValue());

				showResult1x1(ResourceUtils.getString(R.string.cleaned)
						+ "\n" + size, drawableIndex);
				showResultNoSubtext(
						ResourceUtils.getFormattedString(
								R.string.msg_widget_cache_cleaned_success_msg,
								new Object[] { size }), drawableIndex);
			}

		}

	}

	/**
	 * Refreshes the widget when the application status changes.
	 * 
	 * @return always 2
	 */

	@Override
	public int handle(int eventId, Object eventArg)
	{
		LogHelper.log("SCAN_CACHE", 1,
				"Event Notified for App Status Changed");
		// Every event redraws the widget in the same way, whatever eventId and eventArg hold.
		onDestroyWidget();
		return 2;
	}

}
