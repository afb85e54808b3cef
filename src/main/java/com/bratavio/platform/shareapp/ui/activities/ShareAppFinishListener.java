/*
 * Links dialog dismissal to the host screen: it holds the ScrShareApp that created it and finishes
 * that activity whenever its dismiss callback runs.
 */
package com.bratavio.platform.shareapp.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class ShareAppFinishListener implements DismissListener {
    
    final ScrShareApp    activity;
    
    ShareAppFinishListener(ScrShareApp activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss2(DialogFragment dialog) {
        this.activity.finish();
    }
}
