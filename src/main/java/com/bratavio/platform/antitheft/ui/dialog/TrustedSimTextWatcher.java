/*
 * Forwards each finished edit of the SIM name to EditTrustedSimDialog.onNameEdited. The other two
 * callbacks do nothing, so all checks run on the final text.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class TrustedSimTextWatcher implements TextWatcher {
    final EditTrustedSimDialog outer;

    TrustedSimTextWatcher(EditTrustedSimDialog editTrustedSimDialog) {
        outer = editTrustedSimDialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        outer.onNameEdited(s);
    }
}
