/*
 * Selects all of a picker's input text when it gains focus; on losing focus it clears the
 * selection and then notifies the picker.
 */
package com.bratavio.platform.views;

import android.view.View;

class NumberPickerFocusListener implements View.OnFocusChangeListener {
    final NumberPicker picker;

    NumberPickerFocusListener(NumberPicker numberpicker) {
        this.picker = numberpicker;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            picker.inputText.selectAll();
        else {
            picker.inputText.setSelection(0, 0);
            picker.onFocusLost(v);
        }
    }
}
