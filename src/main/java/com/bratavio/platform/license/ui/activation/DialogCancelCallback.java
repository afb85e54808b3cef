/*
 * On dialog cancel, logs "dialog canceled" under the REGISTRATION tag, then finishes the activity
 * stored at construction rather than the dialog's own host; the dialog argument itself is never
 * read.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.FragmentActivity;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

final class DialogCancelCallback implements CancelListener {

    final FragmentActivity activity;
    
    DialogCancelCallback(FragmentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(BaseDialogFragment dialog) {
        LogHelper.log("REGISTRATION", 1, "dialog canceled");
        activity.finish();
    }

}
