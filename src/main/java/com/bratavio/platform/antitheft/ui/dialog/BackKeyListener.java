/*
 * Key listener for RingDialog's root view. Back is sent to the dialog as message 1 and consumed,
 * volume keys are swallowed, and all other keys pass through.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final RingDialog dialog;

    BackKeyListener(RingDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialog.handle(1, null);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return false;
    }
}
