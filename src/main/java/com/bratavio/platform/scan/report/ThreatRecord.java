/*
 * Describes one detected threat as a six-entry JSON message of name, location, app name and icon,
 * threat type and the action taken, with each key set beside its value at the same index.
 */
package com.bratavio.platform.scan.report;

import com.bratavio.java.deviceapi.JsonMessage;

class ThreatRecord extends JsonMessage {

    private int nameIndex = 0;
    private int locationIndex = 1;
    private int appNameIndex = 2;
    private int appIconIndex = 3;
    private int typeIndex = 4;
    private int actionTakenIndex = 5;

    public ThreatRecord(String name, String location, String appName, String appIcon, int type, int actionTaken) {
        super(6);
        keys[nameIndex] = "name";
        keys[locationIndex] = "location";
        keys[appNameIndex] = "appName";
        keys[appIconIndex] = "appIcon";
        keys[typeIndex] = "type";
        keys[actionTakenIndex] = "actionTaken";
        values[nameIndex] = name;
        values[locationIndex] = location;
        values[appNameIndex] = appName;
        values[appIconIndex] = appIcon;
        // type and actionTaken are stored as boxed Integers, and the other four as the strings
        // passed in, null included.
        values[typeIndex] = type;
        values[actionTakenIndex] = actionTaken;
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
