package com.bratavio.java.deviceapi;

import ijijijljiijijliilllil.ijijijljiijijliilllil.ijijijljiijijliilllil.iillliljiijijljjiiijl;

public class BatchUpdateRequest extends JsonMessage {

    /**
     * headers are sent under batchUpdateRequest as an array of iillliljiijijljjiiijl objects, and
     * updateReason as a number.
     */
    public BatchUpdateRequest(iillliljiijijljjiiijl[] headers, int updateReason) {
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
