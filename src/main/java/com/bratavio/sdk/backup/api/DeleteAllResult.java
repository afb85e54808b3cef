/*
 * Result that fills itself by handing itself and the JSON to DeleteAllHandler.
 */
package com.bratavio.sdk.backup.api;

public class DeleteAllResult extends BaseMessage {
    public DeleteAllResult(String json) {
        new DeleteAllHandler().parse(this, json);
    }
}
