/*
 * Forwards every text change to the owning AddBlockNumberFragment so it recomputes its add button
 * state. The before and after callbacks do nothing, so any edit, including clearing the field,
 * triggers one update.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.text.Editable;
import android.text.TextWatcher;

class FilterTextWatcher implements TextWatcher {
   final AddBlockNumberFragment owner;


   FilterTextWatcher(AddBlockNumberFragment owner) {
      this.owner = owner;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      this.owner.updateAddButtonState();
   }
}
