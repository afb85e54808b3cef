/*
 * Negative button of the SMS fallback dialog finishes the activity; its positive handler does
 * nothing but return true.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class SmsCancelListener implements ButtonListener {
    final RenewPreCheckFragment fragment;

    SmsCancelListener(RenewPreCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment alertDialog) {
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment alertDialog) {
        // Has the same effect as cancelling the dialog through DialogDismissListener2.
        fragment.getActivity().finish();
        return true;
    }

}
