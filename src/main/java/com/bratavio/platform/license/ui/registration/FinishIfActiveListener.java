package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/*
 * Finishes the owner's activity, if there is one, when the dialog is cancelled
 */
class FinishIfActiveListener implements CancelListener {
    final RestoreKeyFragment owner;

    FinishIfActiveListener(RestoreKeyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        // A cancel can arrive after the fragment has detached, when getActivity() is null; in that
        // case nothing is finished.
        if (owner.getActivity() != null) {
            owner.getActivity().finish();
        }
    }
}
