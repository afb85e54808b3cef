/*
 * Finishes the product-key fragment's activity when the activation progress dialog is cancelled,
 * and does nothing if the fragment is no longer attached to an activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ProgressCancelListener implements CancelListener {

    final SetProductKeyFragment host;

    ProgressCancelListener(SetProductKeyFragment setProductKeyFragment) {
        host = setProductKeyFragment;
    }

    @Override
    public void onCancel(BaseDialogFragment fragment) {
        if (host.getActivity() != null) {
            host.getActivity().finish();
        }
    }
}
