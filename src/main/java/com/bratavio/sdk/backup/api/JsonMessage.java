package com.bratavio.sdk.backup.api;

public class JsonMessage extends BaseMessage {
    /**
     * Fills this object from the DeleteByTypeResult object of the given JSON.
     */
    public JsonMessage(String json) {
        new DeleteByTypeHandler().parse(this, json);
    }
}
