package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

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
    public boolean onPositiveClick(ii11jjljjiill1lli1ilj dialog) {
        // The positive button is wired to DialogListener in AlternateContactsAdapter.onClick; this
        // callback is registered only for cancel.
        return false;
    }

    @Override
    public boolean onNegativeClick(ii11jjljjiill1lli1ilj dialog) {
        return true;
    }
}
