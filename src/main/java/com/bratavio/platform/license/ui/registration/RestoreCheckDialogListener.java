/*
 * Handles the try-again dialog shown by RestoreCheckFragment. The positive button restarts the
 * email-id fetch through startFetch and returns true. The negative button finishes the hosting
 * activity, if one is attached, and returns false.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class RestoreCheckDialogListener implements ButtonListener {
    final RestoreCheckFragment fragment;

    RestoreCheckDialogListener(RestoreCheckFragment restorecheckfragment) {
        this.fragment = restorecheckfragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialogfragment) {
        this.fragment.startFetch();
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialogfragment) {
        if (this.fragment.getActivity() != null)
            this.fragment.getActivity().finish();
        return false;
    }
}
