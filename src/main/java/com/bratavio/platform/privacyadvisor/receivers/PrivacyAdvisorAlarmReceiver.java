package com.bratavio.platform.privacyadvisor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;

/* Receives the Privacy Advisor 15 days alarm and lets the controller update the promotion card. */
public class PrivacyAdvisorAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
	LogHelper.log("PRIVACY ADVISOR", 3, 
					"PrivacyAdvisorAlarmReceiver -> 15 Days alarm action received");

	// The intent is never read; the alarm only triggers the controller, which decides whether the
	// promotion card is shown.
	PrivacyAdvisorController.showPromoCardIfLicensed();
    }	
}
