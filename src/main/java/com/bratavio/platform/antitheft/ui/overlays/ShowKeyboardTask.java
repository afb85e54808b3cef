/*
 * Asks for the soft keyboard on the owning PasswordOverlay's password field. "input_method" is the
 * value of Context.INPUT_METHOD_SERVICE, and SHOW_IMPLICIT marks the request as not started by the
 * user.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

        final com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay owner;

        ShowKeyboardTask(com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) owner.getSystemService("input_method");
            imm.showSoftInput(owner.etEnterPassword, InputMethodManager.SHOW_IMPLICIT);
        }
    }
