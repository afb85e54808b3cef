package com.bratavio.lib.system.telephony;

/**
 * Exception for telephony API
 */
class TelephonyException extends Exception {
    /**
     * Checked exception that carries only a message, with no cause.
     */
    public TelephonyException(String msg) {
        super(msg);
    }
}
