package com.bratavio.lib.apps.util;

import android.bluetooth.BluetoothAdapter;
import com.bratavio.lib.logging.LogHelper;

/**
 * <code>BluetoothUtils</code> - This is a utility class for accessing &
 * controlling bluetooth features on the device.
 */
public class BluetoothUtils {

    /**
     * Checks the bluetooth state.
     * 
     * @return <code>true</code> if bluetooth is enabled, else
     *         <code>false</code>
     */
    public final static boolean isBluetoothEnabled() {

        boolean blueTooth = false;
        if (isBluetoothAvailable()) {
            try {
                BluetoothAdapter mBt = BluetoothAdapter.getDefaultAdapter();
                if (mBt != null) {
                    blueTooth = mBt.isEnabled();
                }
            } catch (Exception ex) {
                LogHelper.log("SYSTEM_UTIL", 5,
                        "Failed to check if bluetooth is enabled.", ex);
            }
        }
        return blueTooth;
    }

    /**
     * Checks whether Bluetooth support exists on the device.
     * 
     * @return <code>true</code> if bluetooth is present, else
     *         <code>false</code>
     */
    public final static boolean isBluetoothAvailable() {

        boolean bluetooth = false;
        try {
            BluetoothAdapter mBt = BluetoothAdapter.getDefaultAdapter();
            if (mBt != null) {
                bluetooth = true;
            }
        } catch (Exception ex) {
            LogHelper.log("SYSTEM_UTIL", 5,
                    "Error in getting bluetooth information", ex);
        }
        return bluetooth;
    }

    /**
     * Enables or disables bluetooth
     * 
     * @param enableBluetooth
     *            Enable/Disable bluetooth
     * 
     * @return the result of the enable/disable call, <code>false</code> if
     *         there is no adapter or an error occurred, otherwise (state
     *         already set) the requested state
     */
    public final static boolean setBluetoothEnabled(boolean enableBluetooth) {

        // Starts as the requested state, so when no change is needed, the
        // result equals the request. For example, asking for true while Bluetooth is already on
        // returns true.
        boolean retvalue = enableBluetooth;
        // Checking whether on/off state is desired.
        if (enableBluetooth != isBluetoothEnabled()) {

            // Setting the desired state.
            try {
                BluetoothAdapter mBt = BluetoothAdapter.getDefaultAdapter();
                if (mBt != null) {
                    if (enableBluetooth) {
                        // enable() and disable() report whether the change was accepted, not that
                        // it has finished.
                        retvalue = mBt.enable();
                    } else {
                        retvalue = mBt.disable();
                    }
                } else {
                    // Reached when enabling is requested and no adapter exists, so the result is
                    // false.
                    retvalue = false;
                }
            } catch (Exception ex) {
                // After an exception, the result is false, so the caller can
                // tell the change failed.
                retvalue = false;
                LogHelper.log("SYSTEM_UTIL", 5,
                        "Failed to change bluetooth state", ex);
            }
        } else {
            LogHelper.log("SYSTEM_UTIL", 1,
                    "Bluetooth state is already " + enableBluetooth);
        }
        return retvalue;
    }
}
