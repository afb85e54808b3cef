package com.bratavio.sdk.appaccess;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Password transformation whose masked form depends on the current state of
 * the owning keyboard.
 */
class KeyboardAwarePasswordTransformation extends PasswordTransformationMethod {

    final QhKeyboard keyboard;

    KeyboardAwarePasswordTransformation(QhKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Checked on every call, so the masked form follows the keyboard's pending-clear and
        // ignore flags as they stand when the view asks.
        if (keyboard.pendingClear || keyboard.ignoreTextChange) {
            return new DotMaskedCharSequence(this, source);
        }
        return new MaskedCharSequence(this, source);
    }
}
