package com.bratavio.platform.privacyadvisor.core;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.ArrayList;

/**
 * Rows are read before the table is dropped, and the drop runs even when nothing was read, so
 * legacy rows are gone whatever submitPackages does.
 */
final class PrivacyAdvisorUpgradeTask implements Runnable {

    @Override
	public void run() {
		//take old trusted data from db
		ArrayList<String> legacyTrustData = PrivacyAdvisorController.getLegacyTrustData();
		//clear old db as well
        PrivacyAdvisorController.clearLegacyData();
		//submit trusted data to new DB using PA API
		if (legacyTrustData != null && !legacyTrustData.isEmpty()) {
			PrivacyAdvisor.submitPackages(ApplicationManager.getAppContext(), legacyTrustData);
		}
		
		//handle property file for PA setting
		if (SettingsStore.exists("PrivacyAdviser.properties")) {
		    // setEnabled also changes alarm, feature and dashboard state; the file is deleted
		    // afterwards so this runs once.
		    boolean prevValue = PrivacyAdvisorSettings.readEnabledFromProperties();
		    //call controller to set enabled status
		    PrivacyAdvisorController.setEnabled(prevValue, 0);
		    LogHelper.log("PRIVACY ADVISOR", 1,
		            "Privacy Advisor Controller -> handleAppUpgrade() setting to prevValue=" + prevValue);
		    try {
		        SettingsStore.removeSetting("PrivacyAdviser.properties");
		    } catch (Exception e) {
                LogHelper.log("PRIVACY ADVISOR", Log.WARN,
                        "PAController: handleAppUpgrade() Exception while deleting property file:" + e);
            }
		} else {
			LogHelper.log("PRIVACY ADVISOR", 1,
					"Privacy Advisor Controller -> handleAppUpgrade() property settings not found");
		}
	}

}
