/*
 * Carries the anti-theft settings: alternate contacts, a message, and on/off flags that are stored
 * as integers. Constructors fill a six-slot layout in which keys[i] pairs with values[i]. Getters
 * read those slots back, and setMsg fills them from a serialized string. Contacts are stored as a
 * JSONObject[] built from each AltContact's toJson, and are turned back into AltContact objects on
 * read. No constructor here sets slot 3 (STATUS).
 */
package com.bratavio.java.antitheft.settings;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.platform.alerts.PushUtils;

import org.json.me.JSONObject;

import java.util.ArrayList;

public class AntitheftSettings extends JsonMessage {

    public AntitheftSettings() {
        super(6);
        initFieldNames();
    }

    /**
     * This form leaves notifySC and blockSC unset, so isNotifySC and isBlockSC throw on an object
     * built this way.
     */
    public AntitheftSettings(ArrayList<AltContact> alternateContacts, String scMessage,
                             boolean atOn) {
        super(6);
        initFieldNames();
        // Two contacts give a two-element array, and an empty list gives an empty array rather
        // than null.
        JSONObject[] settingsProperties = new JSONObject[alternateContacts.size()];
        for (int i = 0, len = alternateContacts.size(); i < len; i++) {
            AltContact altContact = alternateContacts.get(i);
            settingsProperties[i] = altContact.toJson();
        }
        values[0] = settingsProperties;
        values[1] = scMessage;
        values[4] = PushUtils.boolToInt(atOn);
    }

    public AntitheftSettings(ArrayList<AltContact> alternateContacts, String scMessage, boolean sendScMsg,
                             boolean atOn, boolean blockSc) {
        super(6);
        initFieldNames();

        JSONObject[] settingsProperties = new JSONObject[alternateContacts.size()];
        for (int i = 0, len = alternateContacts.size(); i < len; i++) {
            AltContact altContact = alternateContacts.get(i);
            settingsProperties[i] = altContact.toJson();
        }
        values[0] = settingsProperties;

        values[1] = scMessage;
        values[2] = PushUtils.boolToInt(sendScMsg);
        values[4] = PushUtils.boolToInt(atOn);
        values[5] = PushUtils.boolToInt(blockSc);
    }

    private void initFieldNames() {
        keys[0] = "altContacts";
        keys[1] = "msg";
        keys[2] = "notifySC";
        keys[3] = "STATUS";
        keys[4] = "atOn";
        keys[5] = "blockSC";
    }

    @Override
    public String getEndpoint() {
        return baseUrl + "rsvc/deviceapi/getAntitheftSettings/v1.0";
    }

    public String getMsg() {
        return (String) values[1];
    }

    public ArrayList<AltContact> getAltContacts() {
        ArrayList<AltContact> altContactList = new ArrayList<AltContact>();
        // With no contacts slot, the result is an empty list; each entry is turned into its string
        // form and deserialized into a new AltContact.
        if (values[0] != null) {
            JSONObject[] arr = (JSONObject[]) values[0];
            for (int i = 0; i < arr.length; i++) {
                AltContact ac = new AltContact();
                ac.deSerialize(arr[i].toString());
                altContactList.add(ac);
            }
        }
        return altContactList;
    }

    public boolean isNotifySC() {
        Integer notifySC = (Integer) values[2];
        // A missing notifySC value is reported as an exception rather than treated as false;
        // isBlockSC does the same for blockSC.
        if (notifySC == null) {
            throw new RuntimeException("Sim support is not enabled");
        }

        return PushUtils.intToBool(notifySC.intValue());
    }

    public boolean isBlockSC() {
        Integer blockSC = (Integer) values[5];
        if (blockSC == null) {
            throw new RuntimeException("Sim support is not enabled");
        }

        return PushUtils.intToBool(blockSC.intValue());
    }

    public boolean isAtOn() {
        return PushUtils.intToBool(((Integer) values[4]).intValue());
    }

    // Populates this message from its serialized form.
    public void setMsg(String msg) {
        deSerialize(msg);
    }
}
