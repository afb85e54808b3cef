/*
 * Shows the password overlay held in the static AntiTheftDeviceBlocker.blockTarget. It creates the
 * overlay on first use, so later runs reuse the same instance and only call initDialog again.
 */
package com.bratavio.platform.antitheft.ui;

import com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay;

class OverlayRunnable implements Runnable{

	final AntiTheftDeviceBlocker owner;

	OverlayRunnable(AntiTheftDeviceBlocker _owner){
		this.owner=_owner;
	}

	@Override
	public void run() {
		if(AntiTheftDeviceBlocker.blockTarget==null)
		{
			AntiTheftDeviceBlocker.blockTarget = new PasswordOverlay();
			AntiTheftDeviceBlocker.blockTarget.initDialog();
		} 
		else {
			AntiTheftDeviceBlocker.blockTarget.initDialog();
		}
	}

}
