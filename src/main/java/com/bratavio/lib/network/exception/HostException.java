/*
 * Signals an unknown host; HttpClient throws it on UnknownHostException.
 */
package com.bratavio.lib.network.exception;

public class HostException extends NetworkException {
    public HostException(String message) {
        super(message);
    }
}
