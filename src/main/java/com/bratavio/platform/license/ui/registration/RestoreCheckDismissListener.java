/*
 * Closes the hosting activity when the restore-check progress dialog is cancelled, skipping this
 * when the fragment has no activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class RestoreCheckDismissListener implements CancelListener {
    final RestoreCheckFragment fragment;

    RestoreCheckDismissListener(RestoreCheckFragment restorecheckfragment) {
        this.fragment = restorecheckfragment;
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {
        if (this.fragment.getActivity() != null)
            this.fragment.getActivity().finish();
    }
}
