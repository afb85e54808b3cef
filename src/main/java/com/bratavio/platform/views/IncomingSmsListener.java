package com.bratavio.platform.views;

/**
 * Applies the stored range to the picker's input text. Set selectionStart and selectionEnd before
 * running it.
 */
class IncomingSmsListener implements Runnable {
    final NumberPicker picker;
    int selectionEnd;
    int selectionStart;

    IncomingSmsListener(NumberPicker numberpicker) {
        this.picker = numberpicker;
    }

    @Override
    public void run() {
        picker.inputText.setSelection(selectionStart, selectionEnd);
    }
}
