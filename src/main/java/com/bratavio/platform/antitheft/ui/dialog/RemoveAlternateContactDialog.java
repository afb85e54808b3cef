/*
 * Confirmation dialog for removing the alternate contact. It puts a title and description on the
 * base dialog layout and adds no buttons of its own. A tap outside does not close it.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class RemoveAlternateContactDialog extends BaseDialogFragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(AntiTheftStrings.phone_lbl_remove_alternate_contact_title);
        setDescription(AntiTheftStrings.phone_lbl_remove_alternate_contact_desc);
        return view;
    }

}
