/*
 * Finishes the host activity of the cancelled dialog; a null dialog is skipped, so the activity
 * then stays open.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

final class SafeActivityCloser implements CancelListener {

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (dialog != null) {
            dialog.getActivity().finish();
        }
    }
}
