/*
 * Request that targets url + "DeleteAll" with operation code 8, JSON content type and a body from
 * LastBackupDateParser.
 */
package com.bratavio.sdk.backup.api;

public class DeleteAllRequest extends BaseRequest {
    public DeleteAllRequest(String url) {
        super.setPath(url + "DeleteAll");
        super.setOperationCode(8);
        super.setContentType("application/json");
        super.setBody(new LastBackupDateParser().serialize(this));
    }
}
