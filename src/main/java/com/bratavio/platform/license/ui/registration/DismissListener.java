/*
 * Finishes the activity hosting a FreeTrialFragment when a dialog reports a cancel.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class DismissListener implements CancelListener {
    final FreeTrialFragment host;

    DismissListener(FreeTrialFragment host) {
        this.host = host;
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {
        // getActivity() returns null once the fragment is detached, so this check keeps a late
        // cancel from throwing.
        if (this.host.getActivity() != null) {
            this.host.getActivity().finish();
        }
    }
}
