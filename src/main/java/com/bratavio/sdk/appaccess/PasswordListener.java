/*
 * Keyboard callbacks, implemented by LockScreenView, for entered and invalid password input.
 */
package com.bratavio.sdk.appaccess;

interface PasswordListener {
    void onPasswordEntered(String password);

    void onPasswordInvalid(String password);
}
