/*
 * Finishes the activity given at construction when a dialog is dismissed; the dismissed fragment
 * passed to the callback is not used.
 */
package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.dialog.DismissListener;

final class ExitCallback implements DismissListener {

    final FragmentActivity activity;

    ExitCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss2(DialogFragment fragment) {
        activity.finish();
    }

}
