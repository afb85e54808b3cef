package com.bratavio.platform.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppPrefsAndAssets;

/*
 * Determines the bluetooth MAC address through BluetoothAdapter.getAddress(). If the adapter is not on, it is enabled,
 * the address is read and saved once the adapter reports STATE_ON, and the adapter is disabled again. If the
 * Bluetooth is already on, the adapter is not touched.
 */

@Deprecated
public class BluetoothMacReceiver extends BroadcastReceiver {

	private final String macAddressKey = "bluetooth_mac_address";
	private final String enableKey = "KEY_BLUETOOTH_ENABLE";
	private final Object lock = new Object();
	private static boolean enabledByApp = false;

	public void resolveMacAddress() {
		// A null pref means the address was never resolved. Once any value is stored, including
		// "", this method never resolves it again.
		if (null == AppPrefsAndAssets.getPref(this.macAddressKey)) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (null == adapter) {
				// No adapter stores an empty address, so the lookup is not retried.
				AppPrefsAndAssets.savePref(this.macAddressKey, "");
			} else if (BluetoothAdapter.STATE_ON == adapter.getState()) {
				AppPrefsAndAssets.savePref(this.macAddressKey, adapter.getAddress());
			} else if (BluetoothAdapter.STATE_TURNING_ON == adapter.getState()) {
				// wait till BT turns ON
				ApplicationManager.getInstance().getContext().registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			} else {
				// register this receiver, then turn the adapter on
				ApplicationManager.getInstance().getContext().registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
				// The enabled flag is persisted so that disableBluetooth turns off only an adapter
				// this code switched on, even after a process restart.
				enabledByApp = adapter.enable();
				if (!enabledByApp) {
					ApplicationManager.getInstance().getContext().unregisterReceiver(this);
				}
				SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", this.enableKey, enabledByApp);
			}
		}
	}

	/**
	 * Must be called while holding lock, otherwise notifyAll throws IllegalMonitorStateException.
	 * Unregistering first stops later state broadcasts from resolving again.
	 */
	private void saveAddress(String formattedMac) {
		ApplicationManager.getInstance().getContext().unregisterReceiver(this);
		AppPrefsAndAssets.savePref(this.macAddressKey, formattedMac);
		this.lock.notifyAll();
	}

	public void disableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean disabled = false;

		// With no persisted flag, the adapter is left as it is.
		if (SecurePrefs.getBoolean3(ApplicationManager.getAppContext(), "Mobsec", this.enableKey)) {
			try {
				if (null != adapter && BluetoothAdapter.STATE_ON == adapter.getState()) {
					disabled = adapter.disable();
				}
				// The flag is cleared even when the adapter was not on, so later calls do nothing.
				this.enabledByApp = false;
				SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", this.enableKey);
			} catch (Exception ex) {
				LogHelper.logException("GENERAL", 5, "Turning OFF bluetooth adapter failed. " + ex , ex);
			}
		}
		if (!disabled) {
			LogHelper.log("GENERAL", 5, "There is some problem to disable bluetooth.");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts other than the adapter being on or off leave the receiver registered and waiting.
		synchronized (this.lock) {
			if (null == AppPrefsAndAssets.getPref(this.macAddressKey)) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (null == adapter) {
					this.saveAddress("");
				} else if (BluetoothAdapter.STATE_ON == adapter.getState()) {
					this.saveAddress(adapter.getAddress());

					Handler handler = new Handler(ApplicationManager.getInstance().getContext().getMainLooper());
					// Disabling is posted to the main looper, so it runs after the address is
					// saved and the receiver unregistered.
					handler.post(new BluetoothDisableTask(this));
				} else if (BluetoothAdapter.STATE_OFF == adapter.getState()) {
					ApplicationManager.getInstance().getContext().unregisterReceiver(this);
					this.enabledByApp = false;
					SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", this.enableKey);
				}
			}
		}
	}
}
