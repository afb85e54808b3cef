package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/**
 * Finishes the owner's activity when the {@link BaseDialogFragment} is cancelled.
 */
class FinishDialogListener implements CancelListener {
    final ActivationPreCheckActivity owner;

    /**
     * constructor
     *
     * @param owner , instance for {@link ActivationPreCheckActivity}
     */
    FinishDialogListener(ActivationPreCheckActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        // Calls finish() with no null check, so the owner must still have an activity whenever
        // this dialog can be cancelled.
        owner.getActivity().finish();
    }
}
