package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.l11jliijijii1ljijii1l;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/**
 * Cancelling the dialog finishes the activity captured at construction; the dialog argument is
 * ignored.
 */
final class CloseCallback implements CancelListener {

    final l11jliijijii1ljijii1l activity;

    CloseCallback(l11jliijijii1ljijii1l activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        activity.finish();
    }
}
