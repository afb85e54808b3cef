/*
 * Exposes Privacy Advisor state to the alerts layer. It reads and toggles the enabled flag through
 * PrivacyAdvisorController, logging each call. It also builds a dashboard action whose icon and
 * texts depend on that flag and on the number of high-risk apps. The dashboard entry and other
 * callers both get their intent from getSettingsIntent, so they open the same settings screen.
 */
package com.bratavio.platform.alerts;

import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;

public class PrivacyAdvisorUtil {

	public static boolean isPAEnabled2() {
		LogHelper.log("PRIVACY ADVISOR",
				Log.DEBUG, "PAUtil: isPAEnabled()");
		return PrivacyAdvisorController.isEnabled();
	}

	public static void setPAEnabled2(boolean toSet) {
		LogHelper.log("PRIVACY ADVISOR",
				Log.DEBUG, "PAUtil: setPAEnabled() " + toSet);
		// setEnabled is reached only when the requested value differs from the current one, so
		// repeating the current state makes no controller call.
		if (isPAEnabled2() != toSet) {
			LogHelper.log("PRIVACY ADVISOR",
					Log.DEBUG, "PAUtil: setPAEnabled() event cloud");
			PrivacyAdvisorController.setEnabled(toSet,
					1);
		}
	}

	public static Object createDashboardItem() {

		int titleTextID = AnalyticsRanges.lbl_privacy_advisor_heading;
		int statusIconCode;
		int statusTextID = -1;
		int actionTextID = -1;
		String arg[] = null;

		// Disabled gives the not-configured status text, icon 3 and no action text; enabled with 4
		// risky apps gives the risk-apps action with argument "4" and icon 0; enabled with 0 gives
		// the no-risk action and icon 2; unset text IDs stay -1.
		if (PrivacyAdvisorController.isEnabled()) {
			int count = PrivacyAdvisorController.countHighRiskApps();
			if (count > 0) {
				actionTextID = AnalyticsRanges.lbl_pa_menu_risk_apps;
				arg = new String[] { count + "" };
				statusIconCode = 0;
			} else {
				statusIconCode = 2;
				actionTextID = AnalyticsRanges.lbl_pa_menu_no_risk;
			}
		} else {
			statusTextID = AnalyticsRanges.lbl_pa_menu_not_configured;
			statusIconCode = 3;
		}

		return DashboardEntry.createAction(
				9, titleTextID,
				statusIconCode, statusTextID, actionTextID, arg,
				getSettingsIntent(), false);
	}

	/**
	 * Builds the intent that opens the Privacy Advisor settings screen.
	 */
	public static Intent getSettingsIntent() {
		LogHelper.log("PRIVACY ADVISOR",
				Log.DEBUG, "PAUtil: Event to launch PA settings");
		Intent intent = new Intent(ApplicationManager.getInstance().getContext(),
				ScrPrivacyAdvisorSettings.class);
		// NEW_TASK lets the intent be started from a non-Activity context; SINGLE_TOP reuses the
		// settings screen if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
