package com.bratavio.platform.license.ui.activation;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

/**
 * Finishes through the fragment argument rather than a stored reference, so needs no constructor
 * state.
 */
final class ActivityCloser implements DismissListener {

    @Override
    public void onPositiveClick(DialogFragment fragment) {
        fragment.getActivity().finish();
    }

}
