/*
 * Holds two protection flags as a two-entry JSON message keyed vpOn and iapOn. Each flag is stored
 * as a string from PushUtils.boolToString and read back with PushUtils.parseBoolean. Values come
 * from the flag constructor or from parseSettings, which passes the text to the inherited
 * deSerialize.
 */
package com.bratavio.platform.scan.report;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.platform.alerts.PushUtils;

public class ProtectionState extends JsonMessage {

    public ProtectionState(boolean vpOn, boolean iapOn) {
        super(2);
        initKeyNames();
        values[0] = PushUtils.boolToString(vpOn);
        values[1] = PushUtils.boolToString(iapOn);
    }

    /**
     * Leaves both values unset; parseSettings fills them from a string, and the getters cast them to
     * String.
     */
    public ProtectionState() {
        super(2);
        initKeyNames();
    }

    /**
     * Indexes 0 and 1 here must match the slots that isVpOn and isIapOn read.
     */
    private void initKeyNames() {
        keys[0] = "vpOn";
        keys[1] = "iapOn";
    }

    public boolean isVpOn() {
        return PushUtils.parseBoolean((String)values[0]);
    }

    public boolean isIapOn() {
        return PushUtils.parseBoolean((String)values[1]);
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    public void parseSettings(String message) {
        deSerialize(message);
    }
}
