package com.bratavio.platform.settings.ui.contactus;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks whether the change-PIN screen may be saved whenever one of its PIN fields changes.
 */
class PasswordTextWatcher implements TextWatcher {

    final ChangePasswordFragment fragment;

    PasswordTextWatcher(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updateSaveButtonState();
    }
}
