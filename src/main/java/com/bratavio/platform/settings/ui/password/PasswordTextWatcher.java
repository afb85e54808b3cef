package com.bratavio.platform.settings.ui.password;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.platform.settings.backend.SettingsUtils;

/**
 * Watches the password field and checks the code automatically once it is long enough.
 */
class PasswordTextWatcher implements TextWatcher {
    final EnterPasswordFragment fragment;

    PasswordTextWatcher(EnterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the previous error. With GONE the message also gives up its
        // layout space.
        this.fragment.errorText.setVisibility(View.GONE);
        String secretKey = this.fragment.passwordField.getText().toString();
        // Verify on its own once the full code has been typed
        if (!StringUtils.isBlank(secretKey) && secretKey.length() >= SettingsUtils.getSecretCodeMaxLength()) {
            // Input longer than the maximum still triggers a check, since the test is at-least
            // rather than equal.
            this.fragment.verifyPassword(secretKey, false, false);
        }
    }
}
