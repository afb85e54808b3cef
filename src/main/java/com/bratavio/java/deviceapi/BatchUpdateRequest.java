package com.bratavio.java.deviceapi;

import org.json.me.JSONObject;

public class BatchUpdateRequest extends JsonMessage {

    /**
     * headers are sent under batchUpdateRequest as an array of JSONObject objects, and
     * updateReason as a number.
     */
    public BatchUpdateRequest(JSONObject[] headers, int updateReason) {
        super(2);
        keys[0] = "batchUpdateRequest";
        keys[1] = "updateReason";

        values[0] = headers;
        values[1] = updateReason;
    }

    @Override
    public String getEndpoint() {
        return baseUrl + "rsvc/deviceapi/batchUpdateRequest/v1.0";
    }
}
