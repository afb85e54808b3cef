/*
 * Listens for a dialog dismissal and finishes the activity supplied at construction, whichever
 * fragment was dismissed.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.dialog.DismissListener;

final class ActivityFinishCallback implements DismissListener {
    
    final FragmentActivity activity;
    
    /**
     * The activity given here is the one finished on every later dismissal.
     */
    ActivityFinishCallback(FragmentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss2(DialogFragment fragment) {
        activity.finish();
    }
}
