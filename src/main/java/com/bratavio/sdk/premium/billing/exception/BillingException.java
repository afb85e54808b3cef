package com.bratavio.sdk.premium.billing.exception;

/**
 * An in-app billing call failed: no billing service, a remote error, or an answer that could not be
 * read.
 */
public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }

    public BillingException(Throwable cause) {
        super(cause);
    }
}
