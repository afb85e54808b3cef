package com.bratavio.sdk.backup.api;

public class JsonResponse extends BaseMessage {
    /**
     * Fills this object from the DeleteAllResult object of the given JSON.
     */
    public JsonResponse(String json) {
        new DeleteAllHandler().parse(this, json);
    }
}
