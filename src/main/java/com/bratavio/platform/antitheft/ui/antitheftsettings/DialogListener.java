package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/** Handles the button clicks in the dialog box.
 * Also responsible for removing the contacts.
 * */
class DialogListener implements ButtonListener {
    final AlternateContactsAdapter owner;

    DialogListener(AlternateContactsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Removes the contact at the position the adapter recorded as clicked.
        owner.removeContact(owner.clickedPosition);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        // The negative button leaves the list unchanged.
        return false;
    }
}
