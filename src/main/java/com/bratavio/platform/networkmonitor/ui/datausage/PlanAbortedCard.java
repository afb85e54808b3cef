/*
 * Dashboard card whose title, state text and description come from the network monitor strings for
 * an aborted plan. Its configure action opens the data usage settings screen, and the card's own
 * action button is hidden.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PlanAbortedCard extends PromoCardFragment{
	@Override
	public int getAnimationCategory(){
		return 4;
	}

	@Override
	public int getCardId(){
		return 90;
	}

	@Override
	public String getAnalyticsName(){
		return "Network Monitor" + ResourceUtils.getString(NetworkMonitorStrings.du_ga_plan_aborted_card);
	}

	@Override
	public void openConfig(){
		LogHelper.log("NETWORK_MONITOR", 3, "Config clicked on plan aborted card");
		// Opening ScrDUSettings shows NetworkTrackerSettingsFragment, since that activity adds it
		// on first creation.
		Intent lIntent = new Intent(getActivity(), ScrDUSettings.class);
		startActivity(lIntent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// The title gets a resolved string, while the state text and description receive the
		// string identifiers directly.
		setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_settings_scr_title));
		setStateText(NetworkMonitorStrings.du_state_plan_aborted_card);
		setActionDesc(NetworkMonitorStrings.du_sub_text_plan_aborted_card);
		setStateLevel(3);
		setActionVisible(false);
	}

	@Override
	public void shareCard(){

	}

	@Override
	public void onAnimationCompleted(CardAnimationView cardView){

	}
}
