/*
 * Shows a promo card with current memory use and an action that turns on auto-optimize. The view
 * is filled from a fresh memory report and then registered for bus notifications, and
 * onDestroyView removes that registration. handle() posts each event to the main looper as an
 * AutoOptimizeEventTask, which calls handleQhEvent; a memory payload redraws the RAM text there.
 * The action click and onResume both lead to resetAutoOptimizeSetting, which shows the enabled
 * state.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class AutoOptimizeCard extends PromoCardFragment implements Handler2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(ResourceUtils.getString(OptimizationStrings.strings_opt_settings_title));
		setActionText(ResourceUtils.getString(OptimizationStrings.btn_opt_set_auto_optimize));
		
		MemoryInfo info = OptimizationHelper.reportMemoryInfo(getContext());
		showRamState(info);
		// Registers this card for bus notifications, which arrive through handle(). onDestroyView
		// removes it, so a view created again registers again.
		ApplicationManager.getInstance().addNotifier(45, this, 0);
	}
	
	/**
	 * Returns without a view, so a posted event handled after the view is gone changes nothing.
	 * The percent gets "%" appended before formatting, e.g. percent 72 puts "72%" into the
	 * subtext.
	 */
	private void showRamState(MemoryInfo info) {
		if(getView() == null) {
			return;
		}
		setSubText(String.format(ResourceUtils.getString(OptimizationStrings.strings_opt_settings_subtext), info.percent + "%"));
		setStateText(info.stateText);
		setStateLevel(info.stateLevel);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(OptimizationSettings.isAutoOptimizeEnabled(getContext())) {
			// Auto-optimize is already on, so show the enabled state
			resetAutoOptimizeSetting();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeNotifier(45, this, 0);
	}

	@Override
	public void shareCard() {
		// The setting is saved before the card is updated, so onResume on a later visit also finds
		// it on and shows the same state.
		OptimizationSettings.setAutoOptimizeEnabled(getContext(), true);
		resetAutoOptimizeSetting();
		
		AnalyticsTracker.getInstance().sendEvent(
				"Optimization",
				"Setting Changed",
				getString(OptimizationStrings.analytics_opt_auto_optimize_card_action_clicked),
				null);
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {}

	@Override
	public void openConfig() {
		OptimizationUiHelper.getInstance().openSettings(getContext());
	}

	@Override
	public int getCardId() {
		return 34;
	}

	@Override
	public void onCardClosed() {
		
	}

	@Override
	public int getAnimationCategory() {
		return 1;
	}

	@Override
	public String getAnalyticsName() {
		return "Optimization" + getString(OptimizationStrings.analytics_opt_auto_optimize_card_screen_name);
	}
	
	/**
	 * Sets the action description, hides the action button, opens the summary and shows the
	 * auto-optimize notification. It runs on each resume while the setting stays on, not only
	 * after the click.
	 */
	private void resetAutoOptimizeSetting() {
		setActionDesc(ResourceUtils.getString(OptimizationStrings.string_opt_result_card_set_auto_optimize_action_text));
		setActionVisible(false);
		
		openSummary();
		
		OptimizationUiHelper.getInstance().showAutoOptimizeNotification(getContext());
	}
	
	@Override
	public int handle(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "AutoOptimizeCard: Got qhEvent=" + qhEvent);
		new Handler(Looper.getMainLooper()).post(new AutoOptimizeEventTask(this, qhEvent, eventObject));
		return 2;
	}

	/**
	 * Returns 3 when the fragment is no longer added or a code-96 payload is not a MemoryInfo, and
	 * returns 2 otherwise; any other code is ignored.
	 */
	int handleQhEvent(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "AutoOptimizeCard: processing qhEvent = " + qhEvent);
		if(!isAdded()) {
			LogHelper.log("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
			return 3;
		}

		switch(qhEvent) {
			case 96:
				LogHelper.log("OPTIMIZATION", 1, "AutoOptimizeCard: Got ram state changed event: " + eventObject);
				if(!(eventObject instanceof MemoryInfo)) {
					LogHelper.log("OPTIMIZATION", 5, "AutoOptimizeCard: Failed to cast eventObject into Ram state info");
					return 3;
				}

				showRamState((MemoryInfo) eventObject);
				break;
		}
		return 2;
	}
}
