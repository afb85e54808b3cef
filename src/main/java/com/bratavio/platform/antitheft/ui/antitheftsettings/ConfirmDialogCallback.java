/*
 * Cancel-button listener for the remove-contact dialog, created with the adapter that opened the
 * dialog; a positive click returns false and a negative click returns true.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Cancel button listener for the remove alternate contact dialog
 * 
 */

class ConfirmDialogCallback implements ButtonListener
{
    final AlternateContactsAdapter owner;
    
    ConfirmDialogCallback(AlternateContactsAdapter own)
    {
        owner = own;
    }
    
    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return true;
    }
}
