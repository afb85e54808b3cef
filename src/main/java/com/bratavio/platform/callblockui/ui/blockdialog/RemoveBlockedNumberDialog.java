/*
 * Shows a dialog for removing a blocked number, with a description and an optional add-contact
 * checkbox. Callers set setShowAddContact and setDescriptionRes before the view is created, and
 * onCreateView applies them. After that, getAddContact returns the box's state from the last
 * click, or false if it was never clicked.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class RemoveBlockedNumberDialog extends BaseDialogFragment {

    CheckBox addContactCheckBox;
    private TextView descriptionView2;
    private CharSequence descriptionText2=null;
    private boolean showAddContact = false;
    boolean addContact = false;
    /**
     * -1 means no resource id was given, and setDescriptionRes never stores -1.
     */
    private int descriptionResId2 = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.dlg_remove_blocked_number,
                container,false);

        addContactCheckBox = (CheckBox) rootView.findViewById(ResourceIds.cbAddContact);
        descriptionView2 = (TextView)rootView.findViewById(ResourceIds.tvDescription);
        // A resource id takes precedence over descriptionText2; with neither set, the layout's own
        // text stays.
        if(descriptionResId2!=-1){
            descriptionView2.setText(descriptionResId2);
        }else {
            if(descriptionText2!=null){
                descriptionView2.setText(descriptionText2);}
        }

        updateContactOption(showAddContact);

        return rootView;
    }


    private void updateContactOption(boolean showOption){

        if(showOption){
            addContactCheckBox.setVisibility(View.VISIBLE);
            // AddContactClickListener writes the checkbox state back into addContact on each
            // click.
            addContactCheckBox.setOnClickListener(new AddContactClickListener(this));
        }else{
            addContactCheckBox.setVisibility(View.GONE);
            // Hiding the option also clears the flag, so showing it again needs another
            // setShowAddContact(true) before the view is rebuilt.
            showAddContact = false;
        }
    }

    public boolean getAddContact(){
        return addContact;
    }

    public void setShowAddContact(boolean status){
        this.showAddContact = status;
    }

    public void setDescriptionRes(int resId){
        if (resId!=-1){
            this.descriptionResId2 = resId;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        addContactCheckBox = null;
        descriptionView2 = null;
    }
}
