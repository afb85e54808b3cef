/*
 * Button handler for a dialog owned by ActivationFragment. Positive and negative clicks take the
 * same path: dismiss the dialog, open the walk-through, then finish the hosting activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Listener that, on either button, dismisses the dialog, opens the walk-through
 * and finishes the activity.
 */
class ActivityFinishListener implements ButtonListener {

    final ActivationFragment activationFragment;

    ActivityFinishListener(ActivationFragment activationFragment) {
        this.activationFragment = activationFragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment alertDialog) {
        alertDialog.dismiss();
        // The walk-through is opened before the activity is finished, and the negative handler
        // repeats the same three steps in the same order.
        activationFragment.openWalkThrough();
        activationFragment.getActivity().finish();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment alertDialog) {
        alertDialog.dismiss();
        activationFragment.openWalkThrough();
        activationFragment.getActivity().finish();
        return false;
    }

}
