/*
 * Request that targets url + "LastBackupDate" with operation code 7 and a body from
 * LastBackupDateParser.
 */
package com.bratavio.sdk.backup.api;

public class LastBackupDateRequest extends BaseRequest {
    public LastBackupDateRequest(String url) {
        super.setPath(url + "LastBackupDate");
        super.setOperationCode(7);
        super.setContentType("application/json");
        super.setBody(new LastBackupDateParser().serialize(this));
    }
}
