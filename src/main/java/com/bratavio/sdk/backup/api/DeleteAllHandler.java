package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;
import vendor.json.model.SettingsProperties;
import vendor.json.model.InitTask;

public class DeleteAllHandler extends ResponseBase {
    private String resultKey = "DeleteAllResult";

    /**
     * There is no request body; this always returns the empty string.
     */
    @Override
    public String serialize(Object obj) {
        return "";
    }

    /**
     * Only the DeleteAllResult object reaches the base parser. JSON errors are only logged.
     */
    public void parse(JsonResponse response, String data) {
        try {
            super.parseResponse(response, new SettingsProperties(data).getObject(this.resultKey).toString());
        } catch (InitTask e) {
            LogHelper.logException("BACKUP", 5, "Error while parsing delete all response", e);
        }
    }
}
