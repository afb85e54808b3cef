package com.bratavio.platform.receivers;

/**
 * Turns Bluetooth off through the receiver once the MAC address has been saved.
 */
class BluetoothDisableTask implements Runnable {
    final BluetoothMacReceiver target;

    BluetoothDisableTask(BluetoothMacReceiver receiver) {
        this.target = receiver;
    }

    @Override
    public void run() {
        this.target.disableBluetooth();
    }
}
