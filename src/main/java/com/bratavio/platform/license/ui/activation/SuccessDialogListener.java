/*
 * Closes the whole screen when a success dialog is left. Either button dismisses the dialog and
 * then finishes the host activity, while a cancel finishes the activity without calling dismiss.
 * Both button handlers return false.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.CancelListener;

public class SuccessDialogListener implements ButtonListener, CancelListener {

    @Override
    public boolean onPositiveClick(DialogFragment eventSource) {
        eventSource.dismiss();
        // The activity is finished after the dismiss call, so no further screen in the flow is
        // shown.
        eventSource.getActivity().finish();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment eventSource) {
        eventSource.dismiss();
        eventSource.getActivity().finish();
        return false;
    }

    @Override
    public void onCancel(BaseDialogFragment eventSource) {
        // Only the activity is finished here; there is no dismiss call on this path.
        eventSource.getActivity().finish();
    }
}
