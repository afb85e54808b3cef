/*
 * Builds the JSON body of an init-backup request and reads its reply into an InitBackupResult. Key
 * names are fixed in the constructor. serialize places three request fields under them. parse
 * unwraps "InitBackupResult", gives it to the inherited parseResponse, then reads two extra
 * fields.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class InitBackupHandler extends ResponseBase {
    public String clientVersion;
    public String imei;
    public String initBackupResultKey;
    private String deviceIdKey;
    private String passwdKey;
    public String productKey;

    public InitBackupHandler() {
        this.imei = "imei";
        this.productKey = "productKey";
        this.clientVersion = "clientVersion";
        this.initBackupResultKey = "InitBackupResult";
        this.deviceIdKey = "deviceId";
        this.passwdKey = "passwd";
    }

    @Override
    public String serialize(Object obj) {
        InitBackupRequest initBackupRequest = (InitBackupRequest) obj;
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Key-to-field mapping: "imei" takes deviceId, "productKey" takes deviceName, and
            // "clientVersion" takes sessionToken.
            jsonObject.put(this.imei, (Object) initBackupRequest.deviceId);
            jsonObject.put(this.productKey, (Object) initBackupRequest.deviceName);
            jsonObject.put(this.clientVersion, (Object) initBackupRequest.sessionToken);
            str = jsonObject.toString();
            return str;
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, " ", e);
            return str;
        }
    }

    public void parse(InitBackupResult response, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data).optJSONObject(this.initBackupResultKey);
            // Base fields are filled first. If a key read below is missing, getLong or getString
            // throws JSONException, which leaves those base fields set and timestamp or payload2
            // unset.
            super.parseResponse(response, jsonObject.toString());
            // timestamp comes from the reply's "deviceId" value and payload2 from its "passwd"
            // value.
            response.timestamp = jsonObject.getLong(this.deviceIdKey);
            response.payload2 = jsonObject.getString(this.passwdKey);
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, " ", e);
        }
    }
}
