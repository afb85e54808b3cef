/*
 * Checked exception that carries an error code and a subcode along with its message.
 */
package com.bratavio.sdk.backup.error;

public class ErrorCodeException extends Exception {
    int errorCode;
    int subcode;

    public ErrorCodeException(String str, int error) {
        super(str);
        this.errorCode = error;
        // The subcode defaults to 102 when the caller gives none.
        this.subcode = 102;
    }

    public ErrorCodeException(String str, int error, int subcode) {
        super(str);
        this.errorCode = error;
        this.subcode = subcode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        // For message "Timeout" and code 5 this gives "Timeout :: Error code : 5"; the subcode is
        // left out.
        return getMessage() + " :: Error code : " + this.errorCode;
    }

    public int getSubcode() {
        return this.subcode;
    }
}
