/*
 * Shows an informational card with the current memory state and an optimization tip. On view
 * creation it takes the next tip, reads a memory report and registers for bus notifications, and
 * onDestroyView removes that registration. handle() posts each event to the main looper in a
 * ResultRunnable, and handleQhEvent redraws the RAM state for memory payloads. The tip's
 * description is the dialog title, and getInviteTarget builds share data from strings, the deep
 * link, the tracking id and, when activated, build keys.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.InformationalCard;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ui.OptimizationTip;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

public class StatusCard extends InformationalCard implements Handler2 {
	
	/**
	 * Set in onViewCreated; until then getDialogTitle returns an empty string.
	 */
	private OptimizationTip statusData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Title, tip and RAM state are set, and the notifier is registered, before
		// super.onViewCreated is called at the end of this method.
		setTitle(ResourceUtils.getString(OptimizationStrings.strings_opt_settings_title));
		setTipVisible(true);
		statusData = OptimizationUiHelper.getInstance().nextTip(getContext());
		// The tip's text is read directly, so nextTip must return a tip here.
		setTipText(statusData.text);
		
		MemoryInfo info = OptimizationHelper.reportMemoryInfo(getContext());
		showRamState(info);
		ApplicationManager.getInstance().addNotifier(45, this, 0);
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ApplicationManager.getInstance().removeNotifier(45, this, 0);
	}

	@Override
	public String getDialogTitle() {
		return statusData == null? "" : statusData.description;
	}

	@Override
	public String getAnalyticsName() {
		return "Optimization" + getString(OptimizationStrings.analytics_opt_status_card_screen_name);
	}

	@Override
	protected AppInviteInfo getInviteTarget() {
		AppInviteInfo invite = new AppInviteInfo();
		invite.title = getString(OptimizationStrings.opt_app_invite_share_title);
		invite.message = getString(OptimizationStrings.opt_app_invite_share_message);
		invite.actionButtonText = getString(OptimizationStrings.opt_app_invite_share_action);
		invite.deepLink = OptimizationUtil.getOptimizationDeepLink();
		invite.imageUri = getString(OptimizationStrings.opt_app_invite_share_img_uri);
		invite.schema = getString(OptimizationStrings.app_invite_scheme);
		invite.host = getString(OptimizationStrings.app_invite_host);
		invite.gaTrackingId = AnalyticsTracker.getInstance().getTrackingId();
		HashMap<String, String> referrerMap = new HashMap<String, String>();
		EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
		// The referrer map gets the sn and spk entries only when build info exists and reports
		// activation on the server; otherwise it stays empty.
		if(buildInfo != null && buildInfo.isActivatedOnServer()) {
			referrerMap.put("sn", buildInfo.getProductKey());
			referrerMap.put("spk", buildInfo.getMasterKey());
		}
		invite.referrerMap = referrerMap;
		LogHelper.log("OPTIMIZATION", 3, "StatusCard: App invite info = " + invite);
		return invite;
	}

	@Override
	public int getAnimationCategory() {
		return 1;
	}

	@Override
	public int getCardId() {
		return 36;
	}

	@Override
	public void onConfigClicked() {
		OptimizationUiHelper.getInstance().openSettings(getContext());
	}

	@Override
	public int handle(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "StatusCard: Got qhEvent=" + qhEvent);
		new Handler(Looper.getMainLooper()).post(new ResultRunnable(this, qhEvent, eventObject));
		return 2;
	}
	
	/**
	 * Returns 3 if the fragment is not added or a code-96 payload is not a MemoryInfo, and returns
	 * 2 otherwise; other codes change nothing.
	 */
	int handleQhEvent(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "StatusCard: processing qhEvent = " + qhEvent);
		if(!isAdded()) {
			LogHelper.log("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
			return 3;
		}

		switch(qhEvent) {
			case 96: {
				LogHelper.log("OPTIMIZATION", 1, "StatusCard: Got ram state changed event: " + eventObject);
				if(!(eventObject instanceof MemoryInfo)) {
					LogHelper.log("OPTIMIZATION", 5, "StatusCard: Failed to cast eventObject into Ram state info");
					return 3;
				}
				showRamState((MemoryInfo) eventObject);
				break;
			}
		}
		return 2;
	}
	
	private void showRamState(MemoryInfo info) {
		// Without a view the update is skipped. The subtext gets the percent with "%" appended:
		// percent 40 becomes "40%".
		if(getView() == null) {
			return;
		}
		setStateText(info.stateText);
		setCardState(info.stateLevel);
		setSubText(String.format(ResourceUtils.getString(OptimizationStrings.strings_opt_settings_subtext), info.percent + "%"));
	}
}
