package com.bratavio.lib.network.exception;

/**
 * Extends Exception directly, so a catch of NetworkException does not catch it.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        // Prints only the message, with no class name prefix.
        return getMessage();
    }
}
