/*
 * Base checked exception for network failures; toString returns only the message.
 */
package com.bratavio.lib.network.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return this.getMessage();
    }
}
