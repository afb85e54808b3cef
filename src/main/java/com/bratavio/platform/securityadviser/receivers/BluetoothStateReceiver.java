/*
 * Turns Bluetooth adapter on/off broadcasts into Security Adviser updates. Turning off reports the
 * Bluetooth item (id 4) as secure, and turning on reports it as insecure. Either case then sends a
 * second event carrying the adviser menu item, so the adviser UI refreshes after each change.
 */
package com.bratavio.platform.securityadviser.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.ui.ResultPayload;

/**
 * Broadcast Receiver for Bluetooth state changes
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

	public BluetoothStateReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int state;
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// A missing state extra falls back to ERROR, which reaches the default branch and is
			// ignored.
			state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR);
			// Only the settled OFF and ON states are reported; transitional states such as turning
			// on or turning off fall through to default.
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				ResultPayload payload = new ResultPayload(6);
				Bundle extras = new Bundle();
				extras.putInt("id", 4);
				extras.putBoolean("isSecure", true);
				payload.setExtras(extras);
				ApplicationManager
						.getInstance()
						.notifyEvent(
								10,
								payload,
								56);
				ApplicationManager.getInstance().notifyEvent(
						39,
						SecurityAdviserUtil.getSecurityAdviserMenuItem(),
						98);
				break;
			case BluetoothAdapter.STATE_ON:
				ResultPayload payload1 = new ResultPayload(6);
				Bundle extras1 = new Bundle();
				extras1.putInt("id", 4);
				extras1.putBoolean("isSecure", false);
				payload1.setExtras(extras1);
				ApplicationManager
						.getInstance()
						.notifyEvent(
								10,
								payload1,
								56);
				ApplicationManager.getInstance().notifyEvent(
						39,
						SecurityAdviserUtil.getSecurityAdviserMenuItem(),
						98);
				break;
			default:
				break;

			}
		}
	}
}
