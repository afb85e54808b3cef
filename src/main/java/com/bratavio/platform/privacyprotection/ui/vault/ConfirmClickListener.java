/*
 * Dialog button listener for VaultContactsFragment. A positive click takes the first selected
 * adapter position, looks up that entry, and starts RestoreVaultContactTask with the allowMultiple
 * flag it was given. A negative click does nothing.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.platform.dialog.ButtonListener;

import java.util.List;

class ConfirmClickListener implements ButtonListener {
    final boolean allowMultiple;
    final VaultContactsFragment fragment;

    ConfirmClickListener(VaultContactsFragment owner, boolean bAllowMultiple) {
        this.fragment = owner;
        this.allowMultiple = bAllowMultiple;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        List<Integer> selectedPositions = this.fragment.adapter.getSelectedPositions();
        if (selectedPositions != null && selectedPositions.size() > 0) {
            // Only the first selected position is restored, even when several are selected.
            int nPosition = selectedPositions.get(0).intValue();
            ContactEntry contact = this.fragment.adapter.items.get(nPosition);
            if (contact != null) {
                RestoreVaultContactTask restoreTask = new RestoreVaultContactTask(this.fragment, contact, this.allowMultiple);
                if (Build.VERSION.SDK_INT >= 11) {
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    restoreTask.execute(new Void[0]);
                }
            }
        }
        // Returns true whether or not a restore task was started.
        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
        return false;
    }
}
