/*
 * Copies the add-contact checkbox's checked state into RemoveBlockedNumberDialog.addContact on
 * each click, where getAddContact reads it, and logs the new value.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.view.View;

import com.bratavio.lib.logging.LogHelper;

class AddContactClickListener implements View.OnClickListener{

    final RemoveBlockedNumberDialog owner;

    AddContactClickListener(RemoveBlockedNumberDialog owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.addContact = owner.addContactCheckBox.isChecked();

        LogHelper.log("CALL_BLOCKER", 1, "add contact to phone book :"+owner.addContact);

    }
}
