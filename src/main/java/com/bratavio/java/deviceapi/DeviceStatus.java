/*
 * Reports device state in four key/value slots: a lock flag, the virus database, and the last wipe
 * time both as a string and in milliseconds; it has no endpoint of its own.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.alerts.PushUtils;

public class DeviceStatus extends JsonMessage {

    private int deviceLockedIndex = 0;
    private int virusDatabaseIndex = 1;
    private int lastWipeDateIndex = 2;
    private int lastWipeDateMsIndex = 3;

    public DeviceStatus(boolean isDeviceLocked, String virusDatabase, String lastWipeDate,
                        Long lastWipeDateMs) {
        super(4);
        keys[deviceLockedIndex] = "isDeviceLocked";
        keys[virusDatabaseIndex] = "virusDatabase";
        keys[lastWipeDateIndex] = "lastWipeDate";
        keys[lastWipeDateMsIndex] = "lastWipeDateMs";

        // The lock flag is stored as an integer through PushUtils.boolToInt, not as a JSON
        // boolean.
        values[deviceLockedIndex] = PushUtils.boolToInt(isDeviceLocked);
        values[virusDatabaseIndex] = virusDatabase;
        values[lastWipeDateIndex] = lastWipeDate;
        values[lastWipeDateMsIndex] = lastWipeDateMs;
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
