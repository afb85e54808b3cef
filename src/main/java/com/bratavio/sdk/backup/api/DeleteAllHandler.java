/*
 * Turns a delete-all reply into a DeleteAllResult; it has no request body to build.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;
import org.json.me.JSONObject;
import org.json.me.JSONException;

public class DeleteAllHandler extends ResponseBase {
    private String resultKey = "DeleteAllResult";

    @Override
    public String serialize(Object obj) {
        // Any object serializes to an empty string.
        return "";
    }

    public void parse(DeleteAllResult response, String data) {
        try {
            // Unwraps the "DeleteAllResult" object and passes its JSON text to the inherited
            // parseResponse; a JSONException is logged and the response stays as it was.
            super.parseResponse(response, new JSONObject(data).optJSONObject(this.resultKey).toString());
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, "Error while parsing delete all response", e);
        }
    }
}
