/*
 * Forwards the what code of each Handler message to the owner's processMessage and always reports
 * the message as handled.
 */
package com.bratavio.sdk.securedelete;

import android.os.Handler;
import android.os.Message;

class MessageCallback implements Handler.Callback {

    final SecureDeleteThread owner;

    MessageCallback(SecureDeleteThread owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        this.owner.processMessage(msg.what);
        return true;
    }
}
