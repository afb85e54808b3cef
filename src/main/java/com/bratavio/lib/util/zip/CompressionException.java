package com.bratavio.lib.util.zip;

/**
 * Thrown when an archive cannot be read or unpacked.
 */
public class CompressionException extends Exception {

    public CompressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
