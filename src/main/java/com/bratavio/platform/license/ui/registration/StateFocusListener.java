/*
 * Shows the state field's drop-down while the field has focus and hides it when focus leaves.
 */
package com.bratavio.platform.license.ui.registration;

import android.view.View;

class StateFocusListener implements View.OnFocusChangeListener {
    final DeviceInvoiceFragment owner;

    StateFocusListener(DeviceInvoiceFragment owner){
    this.owner = owner;
    }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                owner.stateInput.showDropDown();
            } else {
                owner.stateInput.dismissDropDown();
                // On leaving the field, Next is enabled only if the fragment reports that all
                // required input is present.
                owner.setNextEnabled(owner.hasRequiredInput());
            }
        }
    }
