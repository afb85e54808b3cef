/*
 * Forwards each text change of the series input to InputDialog.updateSaveState, so the save button
 * follows the current text.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-validates the series number input whenever its text changes.
 */
class SeriesNumberWatcher implements TextWatcher {
  final InputDialog fragment;

  SeriesNumberWatcher(InputDialog fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Runs on every edit, including when createSeries clears the field.
    fragment.updateSaveState();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
