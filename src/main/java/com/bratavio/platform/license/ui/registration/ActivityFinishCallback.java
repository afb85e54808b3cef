/*
 * Closes the host fragment's activity when a dialog using this listener is cancelled, and does
 * nothing if the fragment is no longer attached to an activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ActivityFinishCallback implements CancelListener {
    final InsuranceKeyFragment host;

    ActivityFinishCallback(InsuranceKeyFragment insuranceKeyFragment) {
        host = insuranceKeyFragment;
    }

    @Override
    public void onCancel(BaseDialogFragment fragment) {
        if (host.getActivity() != null) {
            host.getActivity().finish();
        }
    }
}
