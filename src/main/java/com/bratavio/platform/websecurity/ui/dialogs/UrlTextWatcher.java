/*
 * Forwards each text change in the URL field to the dialog's validation with the field's full
 * current text; the before and after callbacks do nothing.
 */
package com.bratavio.platform.websecurity.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

class UrlTextWatcher implements TextWatcher {
  final AddUrlDialogFragment dialog;

  UrlTextWatcher(AddUrlDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence val, int start, int before, int count) {
    dialog.validateUrl2(val);
  }
}
