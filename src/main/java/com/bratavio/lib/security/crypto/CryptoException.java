package com.bratavio.lib.security.crypto;

/**
 * Thrown when a cipher cannot be created or data cannot be encrypted or decrypted. Carries an
 * optional numeric error code for the caller's own error reporting (0 when unset).
 */
public class CryptoException extends Exception {

    private int errorCode;

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
