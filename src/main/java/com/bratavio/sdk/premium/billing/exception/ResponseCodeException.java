package com.bratavio.sdk.premium.billing.exception;

/**
 * The billing service answered with a RESPONSE_CODE other than 0 (OK).
 */
public class ResponseCodeException extends BillingException {

    private final int responseCode;

    public ResponseCodeException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
