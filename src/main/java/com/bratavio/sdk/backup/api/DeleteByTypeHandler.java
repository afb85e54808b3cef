/*
 * Writes the JSON body for a delete-by-type request and reads the matching reply. serialize reads
 * the request's type field. parse unwraps the "DeleteByTypeResult" object before passing it to the
 * inherited parseResponse.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;
import org.json.me.JSONObject;
import org.json.me.JSONException;

public class DeleteByTypeHandler extends ResponseBase {
    private String deleteByTypeResultKey = "DeleteByTypeResult";
    private String typeKey = "type";

    @Override
    public String serialize(Object obj) {
        DeleteByTypeRequest deleteByTypeRequest = (DeleteByTypeRequest) obj;
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The type is written as a string, so type 3 gives {"type":"3"}.
            jsonObject.put(this.typeKey, (Object) ("" + deleteByTypeRequest.type));
            str = jsonObject.toString();
            return str;
        } catch (JSONException e) {
            // str is set only after put and toString succeed, so this branch returns null.
            LogHelper.logException("BACKUP", 5, "Error while creating delete by type request", e);
            return str;
        }
    }

    public void parse(DeleteByTypeResult message, String data) {
        try {
            // A JSONException is logged and the message keeps its prior field values.
            super.parseResponse(message, new JSONObject(data).optJSONObject(this.deleteByTypeResultKey).toString());
        } catch (JSONException e) {
            LogHelper.logException("BACKUP", 5, "Error while parsing delete by type response", e);
        }
    }
}
