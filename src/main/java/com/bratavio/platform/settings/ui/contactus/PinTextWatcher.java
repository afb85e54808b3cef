package com.bratavio.platform.settings.ui.contactus;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratavio.platform.settings.ui.FormFieldItem;

/**
 * Keeps the Google account password row (item 6) of the forgotten-PIN screen in step with what is
 * typed into it, so verifyGoogleAccount reads the typed text from the item.
 */
class PinTextWatcher implements TextWatcher {

    final ForgotPinFragment fragment;

    PinTextWatcher(ForgotPinFragment fragment) {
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
        if (fragment.adapter != null) {
            FormFieldItem formField = (FormFieldItem) fragment.adapter.findItemById(6);
            if (formField != null) {
                formField.text = s.toString();
            }
        }
    }
}
