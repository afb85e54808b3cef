/*
 * Drives a RAM-optimization widget shown in a 1x1 and a 4x1 size. A click starts a background
 * KillAppsTask, records the optimization time and shows progress screens, and a cancel action
 * stops that task. The killTask field is the shared guard: while it is non-null a second start is
 * refused and refreshRamValues will not redraw the initial screens, until onKillAppsComplete or
 * refreshWidget clears it. Events arrive through handle, which posts runnables to the main looper
 * so their screen changes run on the UI thread. onDestroyWidget subscribes to events and draws the
 * first screen, and unregisterEvents removes those subscriptions.
 */
package com.bratavio.platform.optimization.widget;

import com.bratavio.platform.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.widget.BaseWidget;
import com.bratavio.platform.widget.BaseWidgetProvider;

public class OptimizationWidget extends BaseWidget implements Handler2 {

	/**
	 * Non-null only while a run started by onUpdate is active; refreshWidget and
	 * onKillAppsComplete set it back to null.
	 */
	private KillAppsTask killTask; // current kill apps task
	/**
	 * Last known RAM state level; the progress screens drawn in onUpdate reuse it instead of
	 * fetching fresh memory info.
	 */
	private int ramLevel; // level at the last refresh

	@Override
	public void registerEvents() {
		LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Created");
		// Resets the guard so the first click after setup can start a task.
		killTask = null;
	}

	@Override
	public void onCreateWidget() {
		// nothing is required here
	}

	@Override
	public void unregisterEvents() {

		LogHelper.log("OPTIMIZATION", 1, "OptimizationWidget: Destroyed");

		// unregister for events
		ApplicationManager.getInstance().removeNotifier(45, this, 0);
		// A failure here is logged rather than thrown, so the notifier removal below still runs.
		try {
			ScreenStateMonitor.getInstance().unregister(this, 0);
		} catch (Exception e) {
			LogHelper.logException("OPTIMIZATION", 5,
					"OptimizationWidget: Error unregister screen state monitor", e);
		}
		ApplicationManager.getInstance().removeNotifier(6, this, 0);
	}

	@Override
	public void onDestroyWidget() {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Refresh called ");

		// register for events and screen state
		ApplicationManager.getInstance().addNotifier(45, this, 0);
		// handle treats event 42 from this registration as screen-on and posts a
		// WidgetUpdateRunnable.
		ScreenStateMonitor.getInstance().register(this, 0);

		ApplicationManager.getInstance().addNotifier(6, this, 0);

		// determine state of Ram and update values.
		MemoryInfo ramInfo = OptimizationHelper.reportMemoryInfo(ApplicationManager.getAppContext());
		// refreshRamValues returns early while a task runs, so the assignment below keeps ramLevel
		// current even in that case.
		refreshRamValues(ramInfo);
		// store RAM level
		ramLevel = ramInfo.stateLevel;
	}

	@Override
	public void onUpdate(int appWidgetId) {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Action clicked");

		Context context = ApplicationManager.getAppContext();
		// Only one task at a time; a second click while one runs only logs, then still falls
		// through to the analytics switch below.
		if (killTask == null) {
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Starting kill apps task");

			// Cooldown check: a recent run shows the already-optimized toast and returns before
			// any task starts or any click analytics is sent.
			if (OptimizationSettings.wasRecentlyOptimized(context)) {
				LogHelper.log("OPTIMIZATION", 1,
						"OptimizationWidget: Cannot start kill apps task as optimization was recently performed.");

				UiUtils.showToast(
						R.string.opt_widget_result_already_optimized_4x1,
						Toast.LENGTH_SHORT);
				AnalyticsTracker
						.getInstance()
						.sendEvent(
								"Optimize Widget",
								"Functionality",
								ResourceUtils.getString(R.string.analytics_opt_widget_optimization_clicked_while_already_optimized),
								null);
				return;
			}

			// Starting async task to kill apps
			killTask = new KillAppsTask(this);
			// executeParallel uses the thread-pool executor rather than the serial one, so the
			// task is not queued behind other AsyncTasks.
			AsyncTaskCompat.executeParallel(killTask, new Void[0]);

			// store the optimization time into settings
			OptimizationSettings.setRecentOptimizationTime(context);

			// show progress screen
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Showing progress screens");

			String progressText = context
					.getString(R.string.opt_widget_progress_1x1);
			// The progress screens use the level stored at the last refresh.
			showProgress1x1(progressText, ramLevel);

			progressText = context
					.getString(R.string.opt_widget_progress_4x1);
			showProgressNoSubtext(progressText, null, null, ramLevel);

		} else {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationWidget: Failed to start kill apps task. Already running.");
		}

		// The id selects which size is credited in analytics, 100 for the 1x1 and 200 for the 4x1
		// per the strings sent; any other id sends nothing.
		switch (appWidgetId) {

		case 100: {
			AnalyticsTracker
					.getInstance()
					.sendEvent(
							"Optimize Widget",
							"Functionality",
							ResourceUtils.getString(R.string.analytics_opt_widget_1x1_optimization_clicked),
							null);
			break;
		}

		case 200: {
			AnalyticsTracker
					.getInstance()
					.sendEvent(
							"Optimize Widget",
							"Functionality",
							ResourceUtils.getString(R.string.analytics_opt_widget_4x1_optimization_clicked),
							null);
			break;
		}
		}
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public int getIconId() {
		return 0;
	}

	@Override
	public void openSettings() {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: click on initial screen. Launching settings screen.");

		// open settings screen
		OptimizationUiHelper.getInstance().openSettingsStack(ApplicationManager.getAppContext());
		AnalyticsTracker
				.getInstance()
				.sendEvent(
						"Optimize Widget",
						"Functionality",
						ResourceUtils.getString(R.string.analytics_opt_widget_settings_clicked),
						null);
	}

	@Override
	public void refreshWidget() {

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Cancel clicked");

		if (killTask == null) {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationWidget: Failed to cancel kill apps task. Not running.");
		} else {

			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Cancelling kill apps task");

			// cancel currently running task
			killTask.cancel(true);
			// Cleared before notifying, because the initial-screen redraw in refreshRamValues
			// returns early while killTask is set.
			killTask = null;

			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Showing initial screens by firing ram modified event");
			MemoryInfo ramInfo = OptimizationHelper
					.getMemoryInfo(ApplicationManager.getAppContext());
			// Redraws the initial screens indirectly through the notifier, carrying fresh memory
			// info as the payload.
			ApplicationManager.getInstance().notifyEvent(45, ramInfo, 96);

			AnalyticsTracker
					.getInstance()
					.sendEvent(
							"Optimize Widget",
							"Functionality",
							ResourceUtils.getString(R.string.analytics_opt_widget_cancel_clicked),
							null);
		}
	}

	@Override
	public Class<? extends BaseWidgetProvider> getEnabledWidgetClass() {
		return OptimizationWidgetProvider1x1.class;
	}

	@Override
	public Class<? extends BaseWidgetProvider> getDisabledWidgetClass() {
		return OptimizationWidgetProvider4x1.class;
	}

	@Override
	public int handle(int eventId, Object eventObject) {

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Got event = " + eventId);

		// Returned for every event id, known or unknown; only a non-MemoryInfo payload for event
		// 96 returns 3 instead.
		int result = 2;

		switch (eventId) {

		case 42: {
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Got screen on event");
			// Posting to the main looper moves the screen update off whichever thread delivered
			// the event.
			new Handler(Looper.getMainLooper()).post(new WidgetUpdateRunnable(
					this));
			break;
		}

		case 96: {
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Got ram state changed event: " + eventObject);
			// instanceof also rejects null, so a missing payload returns 3 without touching the
			// screens.
			if (!(eventObject instanceof MemoryInfo)) {
				LogHelper.log("OPTIMIZATION", 5,
						"OptimizationWidget: Failed to cast eventObject into Ram state info");
				return 3;
			}
			MemoryInfo ramInfo = (MemoryInfo) eventObject;
			new Handler(Looper.getMainLooper())
					.post(new RefreshRamRunnable(this, ramInfo));
			break;
		}

		case 65: {
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Got license info modified event");
			new Handler(Looper.getMainLooper()).post(new ListenerRunnable(this));
			break;
		}

		case 93: {
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Got license one time event");
			// RefreshRunnable reruns onDestroyWidget, which registers the notifiers again and
			// redraws from a fresh memory report.
			new Handler(Looper.getMainLooper()).post(new RefreshRunnable(this));
			break;
		}
		}

		return result;
	}

	// show initial screen
	void refreshRamValues(MemoryInfo ramInfo) {

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: refreshing ram values");

		// While a task runs the progress screens stay visible; this early return also leaves
		// ramLevel unchanged.
		if (killTask != null) {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationWidget: Cannot show initial screen. Optimization in progress.");
			return;
		}

		Context context = ApplicationManager.getAppContext();
		ramLevel = ramInfo.stateLevel;
		String initialText = null;
		String bottomText = null;

		EventSource licInfo = ApplicationManager.getInstance().getBuildInfo();
		// Without build info, or when canActivate is false, the uninitialized screens are drawn
		// instead.
		if (licInfo != null && licInfo.canActivate()) {

			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: Showing initial screen");

			// show the percentage and the optimize string
			initialText = ramInfo.percent + "%";
			bottomText = context
					.getString(R.string.opt_widget_action_1x1);
			showInitial1x1(initialText, bottomText, ramInfo.stateLevel);

			// set texts
			initialText = context.getString(
					R.string.opt_widget_initial_text_4x1, ramInfo.stateText);
			// State level 0 picks the plain description and any other level the good variant; both
			// take the percent label as the format argument.
			bottomText = context.getString(
					(ramInfo.stateLevel == 0) ? R.string.opt_widget_initial_desc_4x1
							: R.string.opt_widget_initial_desc_good_4x1,
					ramInfo.percent + "%");
			showInitial4x1(
					initialText,
					bottomText,
					context.getString(R.string.opt_widget_action_4x1),
					ramInfo.stateLevel);
		} else {

			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationWidget: App not activated or pirated. showing uninitialized screen.");

			// App not activated or pirated.
			initialText = ramInfo.percent + "%";
			bottomText = context
					.getString(R.string.opt_widget_action_1x1);
			showUninitialized1x1(initialText, bottomText);

			// set texts
			initialText = context.getString(
					R.string.opt_widget_initial_text_4x1, ramInfo.stateText);
			// The uninitialized 4x1 always uses the plain description, whatever the state level.
			bottomText = context.getString(
					R.string.opt_widget_initial_desc_4x1, ramInfo.percent + "%");
			showUninitialized4x1(initialText, bottomText,
					context.getString(R.string.opt_widget_action_4x1));
		}
	}

	// called when result is to be shown.
	void showResult(long freedMem) {

		Context context = ApplicationManager.getAppContext();

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Showing result. Ram freed [KB]: " + freedMem);

		// Refreshed here so the result screens reflect memory after the run.
		ramLevel = OptimizationHelper.getMemoryInfo(context).stateLevel;
		// freedMem is in kilobytes; shifting left by 10 multiplies by 1024 to give bytes, so 2048
		// becomes 2097152 before formatting. Zero freed shows the already-optimized text instead.
		String result = (0 == freedMem) ? context
				.getString(R.string.opt_widget_result_already_optimized_1x1)
				: context.getString(R.string.opt_widget_result_1x1,
						OptimizationHelper.formatMemory(freedMem << 10));
		showResult1x1(result, ramLevel);

		result = (0 == freedMem) ? context
				.getString(R.string.opt_widget_result_already_optimized_4x1)
				: context.getString(R.string.opt_widget_result_4x1,
						OptimizationHelper.formatMemory(freedMem << 10));
		showResultNoSubtext(result, ramLevel);
	}

	void onKillAppsComplete() {

		// Cleared first, since refreshRamValues returns early while killTask is set and would
		// otherwise leave the progress screens up.
		killTask = null;

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationWidget: Kill apps complete. Showing initial screen by calling refresh");
		refreshRamValues(OptimizationHelper.reportMemoryInfo(ApplicationManager.getAppContext()));
	}
}
