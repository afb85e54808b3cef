/*
 * Shows a card with the device's RAM state and runs one optimization pass, a KillAppsTask, while a
 * CardAnimationView plays. onCreate reads memory info and, unless a recent optimization was
 * recorded, starts the task at once, before any view exists, so onCreateView must rebuild the card
 * from fields. A non-null optimizeTask marks a pass in progress and optimized marks a finished
 * one; onOptimizeFinished stops the animation, and onAnimationCompleted, registered as its
 * completion listener, shows the result, records the time and clears the task. Events from
 * notifier 45 arrive through handle, are posted to the main looper, and only event 96, a RAM state
 * change, is applied.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.optimization.ColorResources;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.views.AnimationListener;
import com.bratavio.platform.views.CardAnimationView;

public class OptimizeNowFragment extends BaseFragment implements
		OnClickListener, Handler2, AnimationListener {

	private static final String TAG = "OPTIMIZATION";

	/**
	 * All view references are cleared in onDestroyView, so methods that can run without a view
	 * check one of them for null before touching any.
	 */
	private TextView titleView, stateView, subTextView, actionDescView;
	private CardAnimationView animationView;
	private Button actionButton = null;

	/**
	 * Holds info.availableRam from the latest MemoryInfo; memoryUnit holds the static
	 * MemoryInfo.totalRam.
	 */
	long memoryTotal;
	private long memoryUnit;

	/**
	 * Non-null from the start of a pass until onAnimationCompleted clears it; refreshCard and the
	 * action button both read it as the in-progress flag.
	 */
	private KillAppsTask optimizeTask = null;
	/**
	 * True once a pass has finished or a recent one was found, which makes the action button close
	 * the activity instead of starting another pass.
	 */
	private boolean optimized = false;
	/**
	 * The value given to onOptimizeFinished; it is multiplied by 1024 before formatting, so 512 is
	 * passed to formatMemory as 524288.
	 */
	private long freedBytes = 0;
	private boolean alreadyOptimized = false;
	private int stateTextRes;
	private int percent;

	/**
	 * Values 0, 1 and 2 select the low, ok and good button colours; any other value leaves the
	 * colour as it was.
	 */
	private int cardState;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActionBarActivity, or the cast below throws ClassCastException.
		LogHelper.log(TAG, Log.DEBUG, "OptimizeNow: onAttach");
		((BaseActionBarActivity) activity)
				.setTitle(getString(OptimizationStrings.strings_opt_settings_optimize_now_title));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log(TAG, Log.DEBUG, "OptimizeNow: onCreate");
		// Fills the card fields now, since the views are built later from these values.
		applyRamState(OptimizationHelper.reportMemoryInfo(getActivity()));

		alreadyOptimized = OptimizationSettings.wasRecentlyOptimized(getActivity());

		if (alreadyOptimized) {
			LogHelper.log(TAG, 1, "OptimizeNow: Already optimized");
			optimized = true;
		}

		// With optimizeTask null and optimized false on a fresh fragment, handleActionClick takes
		// its start branch, so the pass begins without a tap; its null argument is never read.
		if (!alreadyOptimized) {
			handleActionClick(null);
		}

		// Unregistered in onDestroy with the same three arguments.
		ApplicationManager.getInstance().addNotifier(
				45, this, 0);
	}

	/**
	 * Copies the memory figures into fields without touching any view; callers refresh the card
	 * themselves when a view exists.
	 */
	private void applyRamState(MemoryInfo info) {
		LogHelper
				.log(TAG, Log.DEBUG, "OptimizeNow: RamStateInfo: " + info);
		memoryTotal = info.availableRam;
		memoryUnit =  MemoryInfo.totalRam;
		percent = info.percent;
		cardState = info.stateLevel;
		stateTextRes = info.stateResId;

	}

	/**
	 * Updates text whenever the views exist, but colour and animation category only when no pass
	 * is running, so an event during a pass does not disturb the playing animation.
	 */
	private void refreshCard() {
		if (stateView != null) {
			stateView.setText(stateTextRes);
			subTextView
					.setText(getString(
							OptimizationStrings.strings_opt_settings_optimize_now_card_subtext,
							(percent) + "%"));

			if (null == optimizeTask) {
				if (null != actionButton) {
					switch (cardState) {
					case 0:
						actionButton
								.setTextColor(OptimizationHelper
										.getColor(getActivity(),
												ColorResources.card_state_low));
						break;
					case 1:
						actionButton
								.setTextColor(OptimizationHelper
										.getColor(getActivity(),
												ColorResources.card_state_ok));
						break;
					case 2:
						actionButton
								.setTextColor(OptimizationHelper
										.getColor(getActivity(),
												ColorResources.card_state_good));
						break;
					}
				}
				// animationView is non-null here because it is set and cleared together with
				// stateView.
				animationView.setAnimationCategory(1,
						cardState, false);
			} else {
				LogHelper
						.log(
								TAG,
								1,
								"OptimizeNow: Cannot set action button text color as animation is running");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.log(TAG, Log.DEBUG, "OptimizeNow: onCreateView:");

		View v = inflater.inflate(LayoutIds.frg_opt_optimize_now, container,
				false);
		titleView = (TextView) v.findViewById(ViewIds.tvTitle);
		stateView = (TextView) v.findViewById(ViewIds.tvState);
		subTextView = (TextView) v.findViewById(ViewIds.tvSubText);
		actionDescView = (TextView) v.findViewById(ViewIds.tvActionDesc);
		animationView = (CardAnimationView) v.findViewById(ViewIds.cvAnimation);

		actionButton = (Button) v.findViewById(ViewIds.btnAction);
		actionButton.setOnClickListener(this);
		// Makes this fragment's onAnimationCompleted the callback that shows the result after
		// stopAnimation.
		animationView.setAnimationCompletedListener(this,
				0L);

		// The result is shown without animating. Calling onAnimationCompleted here records the
		// recent optimization time only for a pass that has not yet been recorded.
		if (optimized || alreadyOptimized) {
			LogHelper.log(TAG, Log.DEBUG,
					"OptimizeNow: Optimization is completed. showing result.");
			animationView.setAnimationCategory(1,
					cardState, false);
			onAnimationCompleted(animationView);
		} else {
			switch (cardState) {
			case 0:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_low));
				break;
			case 1:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_ok));
				break;
			case 2:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_good));
				break;
			}
			animationView.setAnimationCategory(1,
					cardState, false);
			// On first display this branch is usual, because onCreate has already started the
			// task; showOptimizingState then starts the animation it could not start without a
			// view.
			if (null != optimizeTask) {
				LogHelper
						.log(TAG,
								1,
								"OptimizeNow: showing action card: Optimization in progress.");
				showOptimizingState();
			} else {
				LogHelper
						.log(TAG,
								Log.DEBUG,
								"OptimizeNow: showing action card: Optimization not yet done.");
				titleView
						.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_title);
				stateView.setText(stateTextRes);
				subTextView
						.setText(getString(
								OptimizationStrings.strings_opt_settings_optimize_now_card_subtext,
								(percent) + "%"));

				titleView.setVisibility(View.VISIBLE);
				stateView.setVisibility(View.VISIBLE);
				subTextView.setVisibility(View.VISIBLE);

				// The description holds the result text, so it stays hidden until a pass
				// completes.
				actionDescView.setVisibility(View.GONE);
				actionButton
						.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_action_btn);
			}
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these lets callbacks that arrive after the view is gone, such as
		// onOptimizeFinished, skip UI work through their null checks.
		titleView = null;
		subTextView = null;
		actionDescView = null;
		actionButton = null;
		stateView = null;
		animationView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG, Log.DEBUG, "OptimizeNow: on Destroy:");
		if (null != optimizeTask) {
			LogHelper.log(TAG, Log.DEBUG,
					"OptimizeNow: kill task running. cancelling it");
			// Passing true allows the task's running thread to be interrupted.
			optimizeTask.cancel(true);
		}
		ApplicationManager.getInstance().removeNotifier(
				45, this, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (ViewIds.btnAction == id) {
			handleActionClick((Button) view);
		}

	}

	private void handleActionClick(Button actionBtn) {
		LogHelper.log(TAG, Log.DEBUG,
				"OptimizeNow: Action button clicked:");
		// Order matters: a running pass or a finished one both close the activity, and only when
		// neither holds does a new pass start; a running task is left alone until onDestroy
		// cancels it.
		if (null != optimizeTask) {
			LogHelper.log(TAG, 1,
					"OptimizeNow: Optimization in progress. exiting");
			getActivity().finish();
		} else if (optimized) {
			LogHelper.log(TAG, 1,
					"OptimizeNow: Optimization finished. exiting");
			getActivity().finish();
		} else {
			LogHelper.log(TAG, Log.DEBUG,
					"OptimizeNow: Starting optimization");
			optimizeTask = new KillAppsTask(this);
			// Runs on the parallel executor instead of the serial AsyncTask queue.
			AsyncTaskCompat.executeParallel(optimizeTask);

			// Sent for every started pass, including the automatic start from onCreate.
			AppsFlyerTracker.trackEvent(
					"type_optimize", getString(OptimizationStrings.analytics_opt_optimize_now_optimize_clicked));
			AnalyticsTracker.getInstance().sendEvent("Optimization",
					"Functionality", getString(OptimizationStrings.analytics_opt_optimize_now_optimize_clicked), null);
		}
	}

	void showOptimizingState() {
		LogHelper
				.log(TAG, Log.DEBUG, "OptimizeNow: on Kill apps task started");
		// Does nothing before the view exists; onCreateView calls this again when it finds a
		// running task.
		if (null != animationView) {
			animationView.startAnimation();

			actionButton.setText(OptimizationStrings.strings_opt_settings_optimize_now_action_btn_stop);
			titleView
					.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_title_optimizing);
			stateView.setVisibility(View.GONE);
			subTextView.setVisibility(View.GONE);
		}
	}

	void onOptimizeFinished(long result) {
		LogHelper
				.log(TAG, 1, "OptimizeNow: on Kill apps task completed");
		optimized = true;
		freedBytes = result;
		// Uses the application context rather than getActivity(), so reading memory does not
		// depend on the fragment still being attached.
		applyRamState(OptimizationHelper.reportMemoryInfo(ApplicationManager
				.getAppContext()));
		// If the view is gone, optimizeTask stays set; when onCreateView runs again it sees
		// optimized and calls onAnimationCompleted directly, which still records the time.
		if (null != animationView) {
			animationView.stopAnimation(cardState);
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
		LogHelper.log(TAG, 1,
				"OptimizeNow: on animation completed");
		// Only a pass that produced a task is recorded, and the task is cleared right after, so
		// each pass is recorded at most once.
		if (null != optimizeTask) {
			OptimizationSettings
					.setRecentOptimizationTime(ApplicationManager.getAppContext());
		}
		optimizeTask = null;
		// titleView stands in for all the views, which are set and cleared together.
		if (null != titleView) {
			titleView.setVisibility(View.VISIBLE);
			stateView.setVisibility(View.VISIBLE);
			subTextView.setVisibility(View.VISIBLE);
			actionDescView.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);

			titleView.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_title);
			stateView.setText(stateTextRes);
			subTextView
					.setText(getString(
							OptimizationStrings.strings_opt_settings_optimize_now_card_subtext,
							(percent) + "%"));

			// A result of 0 or less, or a pass skipped because of a recent optimization, shows the
			// already-optimized text instead of a freed amount.
			if (alreadyOptimized || 0 >= freedBytes) {
				actionDescView
						.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_result_already_optimized);
			} else {
				actionDescView
						.setText(getString(
								OptimizationStrings.strings_opt_settings_optimize_now_card_result,
								OptimizationHelper.formatMemory(freedBytes << 10)));
			}

			actionButton
					.setText(OptimizationStrings.strings_opt_settings_optimize_now_card_action_btn_done);
			
			// Recolours the button for the RAM state read after the pass.
			switch (cardState) {
			case 0:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_low));
				break;
			case 1:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_ok));
				break;
			case 2:
				actionButton.setTextColor(OptimizationHelper.getColor(
						getActivity(), ColorResources.card_state_good));
				break;
			}
		}
	}

	@Override
	public String getAnalyticsName() {
		return "Optimization" + getString(OptimizationStrings.analytics_opt_optimize_now_screen_name);
	}

	@Override
	public int handle(int qhEvent, Object eventObject) {
		LogHelper.log(TAG, 1,
				"OptimizeNow: Got qhEvent=" + qhEvent);
		// A new Handler on the main looper is created for each event, so whatever thread calls
		// handle, the event is dealt with on the UI thread.
		EventTask eventTask = new EventTask(this, qhEvent, eventObject);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(eventTask);

		// return that we will handle the event and return right away
		return 2;
	}

	/**
	 * Returns 3 when the fragment is detached or the event object is not a MemoryInfo, and 2
	 * otherwise, including for events other than 96, which are ignored.
	 */
	int processEvent(int qhEvent, Object eventObject) {
		LogHelper.log(TAG, 1,
				"OptimizeNow: processing qhEvent = "
						+ qhEvent);
		// The event was posted earlier, so the fragment may have been removed before it runs here.
		if (!isAdded()) {
			LogHelper.log(TAG, Log.WARN,
					"Fragment is not added. not processing the event = "
							+ qhEvent);
			return 3;
		}
		switch (qhEvent) {
		case 96:
			LogHelper
					.log(TAG, 1,
							"OptimizeNow: Got ram state changed event: "
									+ eventObject);
			if (eventObject instanceof MemoryInfo) {
				// Applies the new figures and redraws; refreshCard itself skips the work when no
				// view exists.
				applyRamState((MemoryInfo) eventObject);
				refreshCard();
			} else {
				LogHelper.log(TAG, Log.WARN,
						"OptimizeNow: Failed to cast eventObject into Ram state info");
				return 3;
			}
			break;
		}

		return 2;
	}

}
