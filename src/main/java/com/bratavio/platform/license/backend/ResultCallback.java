/*
 * Callback reporting a registration's success flag and an integer error code.
 */
package com.bratavio.platform.license.backend;

public interface ResultCallback {
    void onRegistrationResult(boolean state, int errorCode);
}
