package com.bratavio.sdk.premium.billing.exception;

/**
 * The billing answer did not pass the checks made on it (missing data, order or product id that
 * does not match).
 */
public class BillingVerificationException extends BillingException {

    public BillingVerificationException(String message) {
        super(message);
    }
}
