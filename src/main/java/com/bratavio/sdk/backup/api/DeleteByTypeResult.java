package com.bratavio.sdk.backup.api;

/**
 * Result that fills itself by handing itself and the JSON to DeleteByTypeHandler.
 */
public class DeleteByTypeResult extends BaseMessage {
    public DeleteByTypeResult(String json) {
        new DeleteByTypeHandler().parse(this, json);
    }
}
