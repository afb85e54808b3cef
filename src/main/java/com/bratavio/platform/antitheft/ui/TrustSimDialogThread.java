/*
 * Picks which trust-SIM path to take from FeatureFlags.isModernMode. In modern mode it calls the
 * owner's showTrustSimDialog, otherwise the owner's emptyHook, and it logs each path as phone or
 * tablet.
 */
package com.bratavio.platform.antitheft.ui;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.FeatureFlags;

class TrustSimDialogThread extends Thread{

	final AntiTheftDeviceBlocker owner;


	TrustSimDialogThread(AntiTheftDeviceBlocker owner){
		this.owner=owner;
	}

	public void run(){

		if(FeatureFlags.isModernMode())
		{
			LogHelper.log("AT", 3,"AtDeviceBlocker -> _showTrustSimDialog() -> Showing dialog for phone.");
			this.owner.showTrustSimDialog();

		}
		else 
		{
			LogHelper.log("AT", 3,"AtDeviceBlocker -> _showTrustSimDialog() -> Showing dialog for Tablet.");

			this.owner.emptyHook();
		}

	}
}
