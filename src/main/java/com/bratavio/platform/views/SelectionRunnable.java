/*
 * Applies a stored selection range to a picker's input text when run; callers fill selectionStart
 * and selectionEnd first.
 */
package com.bratavio.platform.views;

class SelectionRunnable implements Runnable {
    final NumberPicker picker;
    int selectionEnd;
    int selectionStart;

    SelectionRunnable(NumberPicker numberpicker) {
        this.picker = numberpicker;
    }

    @Override
    public void run() {
        picker.inputText.setSelection(selectionStart, selectionEnd);
    }
}
