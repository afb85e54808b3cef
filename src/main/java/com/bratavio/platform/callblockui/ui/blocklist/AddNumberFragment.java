/*
 * Shows a settings list of three ways to block a number: from the call log, from contacts, or by
 * typing it in. Each tap opens a screen hosted in BaseActionBarActivity, chosen by fragment class
 * name. Items are added in onCreate2 with view types 1, 2 and 4, and onSettingItemClick switches
 * on those same types, so the two must stay in step. The contacts path is the only one started for
 * a result. onActivityResult reads the returned contact list and passes each entry's email and
 * phone number to CallBlockerSdk.addSmsRecord, logging whether each add returned a positive value.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.phone.ContactsListItem;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;

public class AddNumberFragment extends SettingsFragment
{

    @Override
	public void onSettingItemClick(SettingsListAdapter adapter, int position, View itemView, SettingsItem settingsItem, SettingViewHolder settingViewHolder) {
		// Every tap is gated on CallBlockManager.isCallBlockDialogAllowed(); when it is false, the
		// permission state is cleared and no screen opens.
		if (!CallBlockManager.isCallBlockDialogAllowed()) {
			PermissionUtil.clearPermissionState();
			return;
		}
		// The view type is the id given to each TextItem in addMenuOptions; type 3 is not used, so
		// any other type falls to the default and does nothing.
		switch (settingsItem.getViewType()) 
		{
		case 1:
			// Passes the call-log fragment's class name under EXTRA_FRAGMENT_NAME to the shared
			// BaseActionBarActivity host.
			Intent intent = new Intent(getActivity(),BaseActionBarActivity.class);
			intent.putExtra("EXTRA_FRAGMENT_NAME",
					CallLogFragment.class.getName());
			launchIntent(intent);
			break;
		case 2:
			Intent contactListIntent = new Intent(getActivity(),BaseActionBarActivity.class);
			contactListIntent.putExtra("EXTRA_FRAGMENT_NAME",
					ContactListFragment.class.getName());
			// Passes 3 under KEY_MAX_ALLOWED_SELECTION and uses request code 0; onActivityResult
			// does not check the request code, so any RESULT_OK result is read as a contact list.
			contactListIntent.putExtra("KEY_MAX_ALLOWED_SELECTION", 3);
			startActivityForResult(contactListIntent, 0);	
			break;
		case 4:
			Intent addNumberIntent = new Intent(getActivity(),BaseActionBarActivity.class);
			addNumberIntent.putExtra("EXTRA_FRAGMENT_NAME",
					AddBlockNumberFragment.class.getName());
			launchIntent(addNumberIntent);
			break;
		default:
			break;
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(getString(StringRes.lbl_block_new_number_heading));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        addMenuOptions();
    }
    
    @Override
    public String getAnalyticsName() {
        return "Block Numbers"
                + getString(StringRes.analytics_cb_add_number_screen);
    }
    
    /**
     * Each TextItem's first argument is the view type that onSettingItemClick matches.
     */
    private void addMenuOptions() {
        addItem(new TextItem(1, getString(StringRes.lbl_block_number_add_call_log)));
        addItem(new TextItem(2, getString(StringRes.lbl_block_number_add_from_contacts)));
        addItem(new TextItem(4, getString(StringRes.lbl_block_number_add_from_input)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker adds nothing here.
        if(resultCode == Activity.RESULT_OK){
            Bundle extras = data.getExtras();
            ArrayList<ContactsListItem> contactList = extras.getParcelableArrayList("KEY_CONTACT_LIST");
             for(int i=0;i < contactList.size();i++){
                 String uid=((ContactsListItem)contactList.get(i)).getEmail();
                 String number=((ContactsListItem)contactList.get(i)).getPhoneNumber();
                 // The entry's email is sent as the uid with the fixed arguments 1 and 0, and a
                 // return above 0 is logged as a successful add.
                 boolean isadded = CallBlockerSdk.addSmsRecord(uid, number, 1, 0) > 0;
                 LogHelper.log("CALL_BLOCKER", 1, "uid="+uid+"  number= "+number+" isadde= "+isadded);
             }
             
        }
    }
}
