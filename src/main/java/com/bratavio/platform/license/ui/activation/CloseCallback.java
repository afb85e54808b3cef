/*
 * Finishes the activity given at construction when a dialog is cancelled; the cancelled dialog
 * passed to the callback is never read.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

final class CloseCallback implements CancelListener {

    final FragmentActivity activity;

    CloseCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        activity.finish();
    }
}
