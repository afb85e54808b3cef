package com.bratavio.platform.settings.ui.password;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Task to show keyboard.
 */
class ShowKeyboardRunnable implements Runnable {

    /**
     * Reference to outer {@link EnterPasswordFragment} class.
     */
    final EnterPasswordFragment fragment;

    /** Constructor of {@link ShowKeyboardRunnable}.
     * @param  enterPasswordFragment  {@link EnterPasswordFragment}.
     */
    ShowKeyboardRunnable(EnterPasswordFragment enterPasswordFragment) {
        fragment = enterPasswordFragment;
    }

    @Override
    public void run() {
        // This runs 60 ms after being posted, so the fragment may already be detached; then no
        // keyboard is shown.
        if (null != fragment.getActivity()) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.passwordField, InputMethodManager.SHOW_IMPLICIT);
        }

    }

}
