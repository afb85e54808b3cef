package com.bratavio.lib.apps.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;

/**
 * Caches the Bluetooth MAC address in SecurePrefs under macAddressKey. A null value means it has
 * not been read yet, and an empty string means the device has no adapter.
 */
public class BluetoothMacReader extends BroadcastReceiver {

	private final Object lock = new Object();
	private final String macAddressKey = "bluetooth_mac_address";
	private final String enableKey = "KEY_BLUETOOTH_ENABLE";
	private static boolean bluetoothEnabledByApp;

	// Starts reading the Bluetooth MAC address, turning Bluetooth on when
	// needed
	public BluetoothMacReader(Context context) {
		requestMacAddress(context);
	}

	public String getMacAddress(Context context, long maxTimeout) {

		// If the address is already stored, it is returned without waiting. Otherwise the thread
		// waits on lock until onReceive stores the address and calls notifyAll.
		synchronized (lock) {
			String btMacAddress = SecurePrefs.getString2(context, "Mobsec", macAddressKey, null);
			if (btMacAddress != null) {
				return btMacAddress;
			}

			try {
				// A negative maxTimeout waits without limit. So does 0, because Object.wait(0) has
				// no timeout.
				if (maxTimeout < 0) {
					lock.wait();
				} else {
					lock.wait(maxTimeout);
				}
			} catch (InterruptedException e) {
				// An interrupt returns null, even if the address was stored meanwhile.
				return null;
			}
		}

		// This reads again after the wait. It is still null if the timeout ran out first.
		return SecurePrefs.getString2(context, "Mobsec", macAddressKey, null);
	}

	public void requestMacAddress(Context context) {

		String btMacAddress = SecurePrefs.getString2(context, "Mobsec", macAddressKey, null);
		if (btMacAddress != null) {
			return;
		}

		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			// Bluetooth is not supported on this phone
			SecurePrefs.putString2(context, "Mobsec", macAddressKey, "");
			return;
		}

		boolean enable;

		int btState = btAdapter.getState();

		if (btState == BluetoothAdapter.STATE_ON) { // BT is on
			SecurePrefs.putString2(context, "Mobsec", macAddressKey, btAdapter.getAddress());
			return;
		} else if (btState == BluetoothAdapter.STATE_TURNING_ON) { // BT is turning on
			// Nothing is enabled here, so the enable flag stays unset. The receiver only waits for
			// the adapter to reach STATE_ON.
			context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			return;
		} else { // BT is off or turning off
			context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			// The receiver is registered before enable() so the resulting state change is not
			// missed.
			enable = btAdapter.enable();
			if (!enable) {
				// No state change will follow a refused request, so stop listening.
				context.unregisterReceiver(this);
			}
			// Set the flag so that we can turn bluetooth OFF at disable
			// option if we enabled it at enabling
			bluetoothEnabledByApp = enable;
			// disableBluetooth reads this stored flag, not the static field.
			SecurePrefs.putBoolean2(context, "Mobsec", enableKey, bluetoothEnabledByApp);
			return;
		}
	}

	/**
	 * Must run while holding lock, since notifyAll needs the monitor. Its only caller is
	 * onReceive, inside synchronized (lock). Unregistering first stops further state broadcasts.
	 */
	private void saveMacAddress(Context context, String addr) {
		context.unregisterReceiver(this);

		// The address is stored through the application context
		SecurePrefs.putString2(context.getApplicationContext(), "Mobsec", macAddressKey, addr);
		lock.notifyAll();
	}

	/**
	 * Turns Bluetooth off only when the stored flag says this class turned it on and the adapter
	 * is ON. The flag is cleared even when the adapter was not ON.
	 */
	public void disableBluetooth(Context context) {

		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean disabled = false;
		/*
		 * Disable Bluetooth only if we have enabled it at enabling.
		 */
		boolean enable = SecurePrefs.getBoolean2(context, "Mobsec", enableKey, false);

		if (enable) {
			try {
				// Disable only if the Bluetooth is ON.
				if (null != btAdapter && btAdapter.getState() == BluetoothAdapter.STATE_ON) {
					disabled = btAdapter.disable();
				}

				bluetoothEnabledByApp = false;
				SecurePrefs.remove2(context, "Mobsec", enableKey);
			} catch (Exception e) {
				LogHelper.logException("GENERAL", 5,
						"Turning OFF bluetooth adapter failed. " + e, e);
			}
		}

		if (!disabled) {
			LogHelper.log("GENERAL", 5, "There is some problem to disable bluetooth.");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Holds lock so saveMacAddress can notify waiters in getMacAddress. States other than ON
		// leave the receiver registered.
		synchronized (lock) {
			String btMacAddress = SecurePrefs.getString2(context.getApplicationContext(), "Mobsec",
					macAddressKey, null);
			if (btMacAddress == null) {
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				Context appContext = context.getApplicationContext();

				if (btAdapter == null) {
					saveMacAddress(context, "");
				} else if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
					saveMacAddress(context, btAdapter.getAddress());
					// ToggleTask runs later on the main thread, after this lock has been released.
					Handler handler = new Handler(context.getApplicationContext().getMainLooper());
					ToggleTask task = new ToggleTask(this, appContext);
					handler.post(task);
				}
			}
		}
	}
}
