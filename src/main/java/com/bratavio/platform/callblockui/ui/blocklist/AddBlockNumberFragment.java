/*
 * Screen where the user types a number and an optional name, picks call and/or SMS blocking, and
 * adds the number to the block list. onCreateView wires the views and leaves the add button
 * disabled; updateAddButtonState enables it once a visible channel is checked and the number has 3
 * to 20 trimmed characters. Pressing add runs validateNumber, which shows a toast and returns a
 * nonzero code for the first failed check. Only on code 0 is the record stored through
 * CallBlockerSdk, and a stored record (id above zero) is reported to analytics before the national
 * call list screen opens.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

public class AddBlockNumberFragment extends SettingsFragment implements View.OnClickListener {
   
    
    private EditText nameEdit;
    private EditText numberEdit;
    private CheckBox callCheckBox;
    private CheckBox smsCheckBox;
    private Button addButton;
    private View callLayout;
    private View smsLayout;
    /**
     * True on KitKat or later; then the call and SMS rows are both hidden, smsCheckBox stays null
     * and only callCheckBox is read.
     */
    private boolean smsHidden;
    
    /**
     * Listens to changes of the number input.
     */
    private final TextWatcher textWatcher = new FilterTextWatcher(this);
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be a BaseActionBarActivity, or this cast throws.
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(getString(StringRes.lbl_block_number_add_from_input));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                LayoutRes.dlg_frg_add_number,
                container, false);
        
        nameEdit = (EditText)view.findViewById(ResourceIds.edName);
        numberEdit = (EditText)view.findViewById(ResourceIds.edNumber);
        // Phone input type, focus and the visible soft input mode below open the keyboard on the
        // number field straight away.
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.addTextChangedListener(textWatcher);
        numberEdit.requestFocus();
        
        final Window window = getActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        callLayout = view.findViewById(ResourceIds.layoutSelectCall);
        callLayout.setOnClickListener(this);
        callCheckBox = (CheckBox) view.findViewById(ResourceIds.cbSelectCall);
        // Call blocking starts checked; when the rows are hidden, the hidden row gives no way to
        // uncheck it.
        callCheckBox.setChecked(true);
        
        smsHidden = DeviceInfo.isKitKatOrLater();
        smsLayout = view.findViewById(ResourceIds.layoutSelectSMS);
        // smsCheckBox is looked up only in this branch, so every later use of it must sit behind a
        // !smsHidden check.
        if(!smsHidden) {
            smsCheckBox = (CheckBox) view.findViewById(ResourceIds.cbSelectSMS);
            smsCheckBox.setChecked(true);
            smsLayout.setOnClickListener(this);
        }
        
        else {
            smsLayout.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
        }
        
        addButton = (Button)view.findViewById(ResourceIds.btnAdd);
        addButton.setOnClickListener(this);
        // Starts disabled; only updateAddButtonState turns it on.
        addButton.setEnabled(false);
        return view;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Drops the view references so the fragment does not hold the destroyed view tree;
        // onCreateView sets them again.
        numberEdit = null;
        nameEdit = null;
        callCheckBox = null;
        smsCheckBox = null;
        addButton = null;
        callLayout = null;
        smsLayout = null;
    }
    
    
    @Override
    public void onClick(View v) {
        // When the call block dialog is not allowed, a click only clears the permission state and
        // nothing else happens.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {
            if (v.getId() == ResourceIds.layoutSelectCall) {
                // Handle check box state
                boolean isSelected = !callCheckBox.isChecked();
                callCheckBox.setChecked(isSelected);
                updateAddButtonState();
            } else if (v.getId() == ResourceIds.layoutSelectSMS) {
                // Handle check box state
                boolean isSelected = !smsCheckBox.isChecked();
                smsCheckBox.setChecked(isSelected);
                updateAddButtonState();
            } else if (v.getId() == ResourceIds.btnAdd) {
                
                long id = -1;
                String name = nameEdit.getText().toString().trim();
                String number = numberEdit.getText().toString().trim();
                // The number field is cleared before validation, so the input is emptied whether
                // or not it is accepted.
                numberEdit.setText("");
                int result = validateNumber(number);
                if (result == 0) {
                    boolean isSelectedCall = callCheckBox.isChecked();
                    // Stays false when the SMS row is hidden, since smsCheckBox is null then.
                    boolean isSelectedSMS = false;
                    if(!smsHidden)
                        isSelectedSMS = smsCheckBox.isChecked();
                    
                    
                    // With neither channel checked no record is written and id stays -1, so
                    // nothing below runs.
                    if (isSelectedSMS || isSelectedCall) {
                        id = CallBlockerSdk.addCallRecord(
                                name, number,
                                isSelectedCall ? 1 : 0, 
                                isSelectedSMS ? 1 : 0);
                    }
                    // Only a positive id counts as a stored record; -1 or 0 leaves the user on
                    // this screen.
                    if(id > 0) {
                        String label = getString(StringRes.analytics_cb_block_number_manual);
                        GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", label, null);
                        // Opens BaseActionBarActivity showing NationalCallListFragment, named by
                        // its class name in the fragment-name extra.
                        Intent intent = new Intent(getActivity(),
                            BaseActionBarActivity.class);
                        intent.putExtra(
                                "EXTRA_FRAGMENT_NAME",
                                NationalCallListFragment.class.getName());
                        startActivity(intent);
                    }
                }
            }
        }
    }
    
    @Override
    public void onSettingItemClick(SettingsListAdapter settingsListAdapter,
            int itemViewType, View view, SettingsItem item,
            SettingViewHolder holder) {
    }
    
    @Override
    public String getAnalyticsName() {
        return "Block Numbers" + getString(StringRes.analytics_cb_add_from_manually);
    }
    
    /**
     * Check if the number is valid and return the error type
     * 
     * @return error type
     */
    private int validateNumber(String number) {
        // Each later check runs only while status is still 0, so at most one toast is shown and
        // the first failure's code is returned: 1 too short, 2 too long, 3 already listed, 4
        // private contact, 5 not a valid phone number. For example "12" gives 1 and stops there.
        int status = 0;
    
        // Check the length
        if (number.length() < 3) {
            showToast(StringRes.lbl_cb_short_number);
            status = 1;
        }
        else if (number.length() > 20) {
            showToast(StringRes.lbl_cb_long_number);
            status = 2;
        }
    
        // check whether the number already exist in block list
        ListItem listItem = CallBlockerSdk.getBlockedNumber(number);
        if (status == 0) {
            if (listItem != null && (listItem.isEnabled() || listItem.isBlocked())) {
                showToast(StringRes.lbl_cb_dlg_number_already_added);
                status = 3;
            }
        }
        // check whether the number already present in private contact
        if (status == 0) {
           
            if(PrivacyProtectionUtil.isPrivateContact2(number)) {
                showToast(StringRes.lbl_cb_dlg_number_present_in_private_contacts);
                status = 4;
            }
        }
        if (status == 0) {
            if(!isValidPhoneNumber(number)) {
                
                showToast(StringRes.msg_invalid_number_error_toast);
                status = 5;
            }
        }
    
        return status;
    
    }
    
    private boolean isValidPhoneNumber(String number) {
        boolean isGoodPhoneNumber = false;
        // Blank input is never valid; otherwise separators are removed by
        // PhoneNumbers.stripSeparators before the Android global-number check.
        if (StringUtils.isBlank(number)) {
           
        } else {
            number = PhoneNumbers.stripSeparators(number);
            isGoodPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(number);
        }
        return isGoodPhoneNumber;
    }
    
    
    private void showToast(int strId) {
        UiUtils.makeToast(strId, 20);
    }
    
    /**
     * Checks that the trimmed text has between 3 and 20 characters.
     */
    private boolean isValidLength(CharSequence str) {
        // Null gives false; the text is trimmed first, so "  12  " has length 2 and fails while "
        // 123 " has length 3 and passes. This is the same 3-to-20 range validateNumber applies to
        // the trimmed number.
        boolean isValid = false;
        if (str != null) {
            String strUrl = str.toString();
            try {
                strUrl = strUrl.trim();
                if (strUrl.length() >= 3 && strUrl.length() <= 20) {
                    isValid = true;
                }
            } catch (Exception e) {
                LogHelper.logException("CALL_BLOCKER", Log.WARN,
                        "validateUrl() : " + "Exception: ", e);
            }
        }
        return isValid;
    }
    
   
    
    /**
     * Enables the add button when the number length is 3 to 20 and at least one channel is
     * checked; with the SMS row hidden only the call checkbox is read, which keeps the null
     * smsCheckBox out of the test.
     */
    final void updateAddButtonState() {
        if(smsHidden) {
            if (callCheckBox.isChecked() &&
                    isValidLength(numberEdit.getText().toString())) {
                addButton.setEnabled(true);
            }
            else {
                addButton.setEnabled(false);
            }
        }
        else {
            
        if ((callCheckBox.isChecked() ||
                smsCheckBox.isChecked()) &&
                isValidLength(numberEdit.getText().toString())) {
            addButton.setEnabled(true);
        }
        else {
            addButton.setEnabled(false);
        }
    }}
}
