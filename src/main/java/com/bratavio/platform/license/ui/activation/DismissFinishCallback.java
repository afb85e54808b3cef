/*
 * Finishes the activity captured at construction whenever a dialog is cancelled, without reading
 * the cancelled dialog; it implements CancelListener, so it reacts to cancel, not dismiss.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

final class DismissFinishCallback implements CancelListener {
    
    final FragmentActivity activity;
    
    DismissFinishCallback(FragmentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(BaseDialogFragment dialog) {
        activity.finish();
    }
}
