/*
 * When a dialog is cancelled, finishes whichever activity hosts that dialog, looked up from the
 * fragment at cancel time.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.platform.dialog.BaseDialogFragment;

import com.bratavio.platform.dialog.CancelListener;

final class ActivityCloser implements CancelListener {

    @Override
    public void onCancel(BaseDialogFragment fragment) {
        fragment.getActivity().finish();
    }

}
