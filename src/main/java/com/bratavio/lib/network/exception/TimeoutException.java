/*
 * Thrown by HttpClient when attempts end without a result after a timeout.
 */
package com.bratavio.lib.network.exception;

public class TimeoutException extends NetworkException {

    public TimeoutException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
