package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.Version;

import org.json.me.JSONObject;

/**
 * Represents the upgrade info with the from version,
 * to version and the link for application upgrade.
 */
class UpgradeInfo extends JsonMessage {

    /**
     * Constructor.
     */
    public UpgradeInfo() {
        // Three slots: version from, version to and link.
        super(3);
        initKeys();
    }

    /**
     * Initialize the column keys.
     */
    private void initKeys() {

        keys[0] = "appVersionFrom";
        keys[1] = "appVersionTo";
        keys[2] = "link";
    }

    @Override
    public void deSerialize(String jsonString) {

        super.deSerialize(jsonString);
    }
    
    public void fromJson(JSONObject json) {

        values[0] = json.optString("appVersionFrom");
        values[1] = json.optString("appVersionTo");
        values[2] = json.optString("link");
    }
    
    /**
     * Gets the version from which the application needs to be upgraded.
     * 
     * @return Version
     */
    public Version getAppVersionFrom() {

        Version appVerFrom = null;
        try{
            // Returns null when the value is missing or cannot be parsed into a Version, so
            // callers must check for null. The same applies to getAppVersionTo.
            appVerFrom = new Version((String) values[0]);
        }catch(Exception ex){
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5, "Exception: ", ex);
        }

        return appVerFrom;
    }
    
    /**
     * Gets the version to which the application needs to be upgraded.
     * 
     * @return Version
     */
    public Version getAppVersionTo() {

        Version appVerTo = null;
        try{
            appVerTo = new Version((String) values[1]);
        }catch(Exception ex){
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5, "Exception: ", ex);
        }

        return appVerTo;
    }
    
    /**
     * Gets the link for application update.
     * 
     * @return The link for application upgrade.
     */
    public String getLink() {

        // Null until fromJson or deserialization has filled slot 2.
        return (String) values[2];
    }
}
