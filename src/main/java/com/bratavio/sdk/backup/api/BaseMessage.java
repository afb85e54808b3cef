/*
 * Plain holder for a backup call's result code, request name, payload and error text; retryCount
 * starts at -1.
 */
package com.bratavio.sdk.backup.api;

public class BaseMessage {
    public int retryCount;
    public int resultCode;
    public String requestName;
    public String payload;
    public String errorDetail;
    public String errorMessage;

    public BaseMessage() {
        this.retryCount = -1;
        this.errorMessage = null;
        this.errorDetail = null;
    }
}
