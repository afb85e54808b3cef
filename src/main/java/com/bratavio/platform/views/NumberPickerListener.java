package com.bratavio.platform.views;

/**
 * Told when the value of a NumberPicker changes.
 */
public interface NumberPickerListener {

    void onValueChange(NumberPicker picker, int oldVal, int newVal);
}
