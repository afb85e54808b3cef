package com.bratavio.lib.network.exception;

/**
 * The "network unavailable" case of NetworkException; callers catch it before the other cases.
 */
public class ServiceException extends NetworkException {
    public ServiceException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        // Prints only the message, with no class name prefix.
        return getMessage();
    }
}
