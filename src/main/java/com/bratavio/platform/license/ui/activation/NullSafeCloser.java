/*
 * Finishes the activity hosting a cancelled dialog, and does nothing when handed a null dialog.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

final class NullSafeCloser implements CancelListener {

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (dialog != null) {
            dialog.getActivity().finish();
        }
    }
}
