package com.bratavio.platform.scan.ui.antivirus;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * OK of the "quarantined files" notice shown before a restore while virus protection is on: the
 * restore of the selected quarantined files then goes ahead.
 */
class ConfirmationCallback implements ButtonListener {
    final AvThreatDetailsFragment fragment;

    ConfirmationCallback(AvThreatDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialogFrg) {
        fragment.deleteMode = 0;
        new RestoreQuarantineTask(fragment).execute(new Void[0]);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialogFrg) {
        return true;
    }
}
