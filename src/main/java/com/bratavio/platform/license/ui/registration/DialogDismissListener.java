/*
 * Finishes the hosting activity of a PlayStoreActivationScreen when a dialog is cancelled; if the
 * fragment has no activity at that moment, the cancel does nothing.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class DialogDismissListener implements CancelListener {
    final PlayStoreActivationScreen fragment;

    DialogDismissListener(PlayStoreActivationScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
