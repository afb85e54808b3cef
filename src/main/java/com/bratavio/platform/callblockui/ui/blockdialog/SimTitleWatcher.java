/*
 * Passes each text change to the owning AddKeywordDialog's validateKeyword; the before and after
 * callbacks do nothing.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * @summary forwards text changes to the owning dialog for validation.
 */
class SimTitleWatcher implements TextWatcher {
  final AddKeywordDialog owner;

  SimTitleWatcher(AddKeywordDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Receives the sequence as it stands after the change.
    owner.validateKeyword(s);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
