/*
 * A broadcast message with a thirteenth value slot, index 12, that holds upgrade entries under the
 * "upgrade" key. Deserializing from JSON or reading a cursor fills that slot, either as a
 * JSONObject array or as stored text. parseUpgrades then rebuilds the list of UpgradeInfo that
 * initKeys returns. toContentValues writes the slot back as JSON array text only when it holds
 * objects.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the upgrade information.
 */
class UpgradeBroadcastInfo extends BroadcastMessage {

    // The list of all the upgrade information recieved in the broadcast message.
    private List<UpgradeInfo> upgrades = null;

    /**
     * Constructor.
     */
    public UpgradeBroadcastInfo() {
        // Thirteen slots, so index 12 is the last one and belongs to the upgrade column.
        super(13);
        initColumns();
    }

    /**
     * Initialize the column keys.
     */
    private void initColumns() {

        keys[12] = "upgrade";
    }
    
    /* (non-Javadoc)
     * @see com.bratavio.sdk.broadcastmessage.BroadcastMessage#deSerialize(java.lang.String)
     */
    @Override
    public void deSerialize(String jsonString) {

        // The parent fills the values first, so parseUpgrades sees slot 12 as set from the JSON.
        super.deSerialize(jsonString);
        LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "UpgradeBroadcastInfo deSerialize "+jsonString);
        parseUpgrades();
    }

    /* (non-Javadoc)
     * @see com.bratavio.sdk.broadcastmessage.BroadcastMessage#toContentValues()
     */
    @Override
    public ContentValues toContentValues() {

        ContentValues cv = super.toContentValues();
        // The upgrade column is written only when slot 12 holds a non-empty JSONObject[]. A
        // String, as loaded from the cursor, or an empty array leaves the column out.
        if(values[12] != null && 
                values[12] instanceof JSONObject[]) {
            JSONObject[] upgrades = (JSONObject[]) values[12];
            JSONArray jsonArray = new JSONArray();
            if(upgrades.length > 0){
                // E.g. two objects give the text [{...},{...}] stored under upgrade.
                for (int i = 0; i < upgrades.length; i++) {
                    jsonArray.put(upgrades[i]);
                }
                cv.put("upgrade", jsonArray.toString());
            }
        }
        return cv;
    }

    /* (non-Javadoc)
     * @see com.bratavio.sdk.broadcastmessage.BroadcastMessage#readFromCursor(android.database.Cursor)
     */
    @Override
    public void readFromCursor(Cursor cursor) {

        super.readFromCursor(cursor);
        // Get the upgrade information.
        values[12] = cursor.getString(cursor.getColumnIndex("upgrade"));
        parseUpgrades();
    }

    /**
     * Gets the List of Upgrade info.
     * 
     * @return List<UpgradeInfo>
     */
    public List<UpgradeInfo> initKeys() {

        // Returns null until an upgrade value has been parsed, or when it could not be.
        return upgrades;
    }

    // Converts the upgrade value into the list of UpgradeInfo objects.
    private void parseUpgrades(){

        JSONObject[] upgradeInfoArray = null;

        // Clearing empties the list that any earlier initKeys caller still holds before it is
        // replaced.
        if(upgrades != null){
            upgrades.clear();
            upgrades = null;
        }

        if(values[12] != null
                && (values[12] instanceof JSONObject[]
                        || values[12] instanceof String)){
            if(values[12] instanceof JSONObject[]){
                upgradeInfoArray = (JSONObject[]) values[12];
            } else{
                try {
                    // Malformed text is logged and leaves upgrades null.
                    upgradeInfoArray = toJsonObjectArray(new JSONArray((String) values[12]));
                } catch (JSONException ex) {
                    LogHelper.logException("BROADCAST_MESSAGE_JAR", 5, "UpgradeBroadcastInfo: JSONException: parseUpgrade", ex);
                }
            }

            if(upgradeInfoArray != null){
                upgrades = new ArrayList<UpgradeInfo>();
                for(int i = 0; i < upgradeInfoArray.length; i++){
                    // Each entry has its own try, so one failing entry is logged and skipped while
                    // the rest are kept; null entries are skipped too.
                    try{
                        JSONObject upgradeInfoJSONObject = upgradeInfoArray[i];
                        if(upgradeInfoJSONObject != null){
                            UpgradeInfo upgradeInfo = new UpgradeInfo();
                            upgradeInfo.fromJson(upgradeInfoJSONObject);
                            LogHelper.log("BROADCAST_MESSAGE_JAR", 
                                    1, 
                                    "UpgradeBroadcastInfo: parseUpgrade adding to upgrade list "+upgradeInfoJSONObject.toString());
                            upgrades.add(upgradeInfo);
                        }
                    }
                    catch(Exception e){
                        LogHelper.logException("BROADCAST_MESSAGE_JAR", 5, "UpgradeBroadcastInfo: Exception: parseUpgrade", e);
                    }
                }
            }
        }else{
            // A null slot or a slot of any other type leaves upgrades null.
            LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "UpgradeBroadcastInfo: parseUpgrade arrValues[UPGRADE] "+values[12]);
        }
    }
}
