/*
 * Request that targets url + "LogOut" with operation code 11 and a body from LogOutHandler.
 */
package com.bratavio.sdk.backup.api;

public class LogOutRequest extends BaseRequest {
    public LogOutRequest(String url) {
        super.setPath(url + "LogOut");
        super.setContentType("application/json");
        super.setOperationCode(11);
        super.setBody(new LogOutHandler().serialize(this));
    }
}
