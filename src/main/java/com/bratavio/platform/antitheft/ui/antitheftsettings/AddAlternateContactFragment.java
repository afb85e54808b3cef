/*
 * Lets the user pick alternate contacts from the phone book, stores them in a
 * ContactNumberRegistry and shows them in a RecyclerView through AlternateContactsAdapter.
 * onCreate2 builds the registry, adapter and drawable cache and copies the stored contacts into
 * the adapter; onCreateView then attaches that adapter to the list and wires the add button. A
 * click on the button first checks the read-contacts permission on Marshmallow and later,
 * launching a permission wizard under request code 100 if it is denied. Otherwise the click opens
 * a contact picker under request code 0, or finishes with RESULT_OK when anti-theft is not yet
 * configured and contacts already exist. onActivityResult validates each picked contact before
 * storing it, and onBackPressed sets the host activity's result from configuration, permission and
 * contact state.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.utils.text.TextHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.contactsearch.AddFromContactsFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

/**
 * In this class the alternate contacts added by the user
 * are handled. The user can pick alternate contacts
 * from the phone book.
 */
public class AddAlternateContactFragment extends BaseFragment implements View.OnClickListener {
    private final int defaultState = 0;
    ContactNumberRegistry contactManager;
    /** Adapter for the contacts list. It handles all the works for the recycler view to show the contact list*/
    AlternateContactsAdapter contactAdapter;
    private Button addButton;
    private DrawableLruCache imageCache;
    String[] permissions = new String[]{"android.permission.READ_CONTACTS"};
    /**
     * Request code for the permission wizard started in requestContactPermission; the contact
     * picker uses request code 0, and onActivityResult tells the two results apart by these
     * values.
     */
    private final int pickRequestCode = 100;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity is cast to BaseActionBarActivity, so this fragment must be shown
        // inside one for the title call to work.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity)getActivity()).setTitles(getString(AntiTheftStrings.at_add_alt_contact_title), null, null);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Order matters: loadContacts reads contactManager and fills contactAdapter, so both must
        // exist before it runs.
        contactManager = new ContactNumberRegistry();
        contactAdapter = new AlternateContactsAdapter(this);
        imageCache = new DrawableLruCache();
        loadContacts();
    }

    /**
     * This method returns the analytics name.
     */
    @Override
    public String getAnalyticsName() {
        return "Anti-theft:" + ResourceUtils.getString(AntiTheftStrings.ga_at_add_alternate_contact);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter was filled in onCreate2, so the list shows the stored contacts as soon as it
        // is attached here.
        View view = inflater.inflate(AntiTheftLayouts.frg_add_alternate_contacts, container, false);

        RecyclerView list = (RecyclerView) view.findViewById(AntitheftViewIds.lstAddContact);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        list.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        list.setAdapter(contactAdapter);

        // addButton must be assigned before setAddButtonEnabled, which dereferences it.
        addButton = (Button) view.findViewById(AntitheftViewIds.btnAddContact);

        // Initial state comes from the registry, so the button starts disabled once no more
        // contacts can be added.
        setAddButtonEnabled(contactManager.canAddContact());
        return view;
    }

    /**
     * This method sets the enabled state of the add button & also sets or removes its onClick handler.
     * It is used to manage the add button state.
     */
    void setAddButtonEnabled(boolean isEnabled) {
        // Removing the listener as well as disabling the view means onClick cannot be reached
        // through this button while it is disabled.
        addButton.setEnabled(isEnabled);
        if (isEnabled) {
            addButton.setOnClickListener(this);
        } else {
            addButton.setOnClickListener(null);
        }
    }

    /**This method is used to load the contacts added from the contact registry
     *
     */
    private void loadContacts() {
        // Appends every contact held by the registry to the adapter's backing list, then redraws
        // the whole list.
        contactAdapter.contacts.addAll((ArrayList) contactManager.getContacts());
        contactAdapter.notifyDataSetChanged();
    }

    /**This method is used to check if the contact registry has contacts copied*/
    private boolean hasAlternateContacts() {
        // Reads a fresh ContactNumberRegistry each time instead of contactManager, and is true
        // when at least one contact is stored.
        return !new ContactNumberRegistry().getContacts().isEmpty();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == AntitheftViewIds.btnAddContact) {

            if (DeviceInfo.isMarshmallowOrLater()) {
                LogHelper.log("AT", 3, "FrgAtAddContact : onClick : Permission checking");
                // A true result means the permission wizard was launched; the click stops here and
                // resumes through onActivityResult with pickRequestCode.
                if(requestContactPermission()) {
                    return;
                }
            }
            LogHelper.log("AT", 3, "FrgAtAddContact : onClick : AntitheftController.isAntitheftConfigured() " + AntitheftController.isAntitheftConfigured());
            // During first-time setup the button's label may read Next or Done (set in
            // onActivityResult), and a click then closes the screen with RESULT_OK instead of
            // opening the picker once contacts exist.
            if(!AntitheftController.isAntitheftConfigured() && hasAlternateContacts()){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }else{
                openContactPicker();
            }
        }
    }

    /**This method opens the contact picker to allow the user to choose the contacts of his choice */
    private void openContactPicker() {
        //noinspection ConstantConditions
        GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft",
                "Setting Changed", getString(AntiTheftStrings.ga_at_event_add_from_contact), null);
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AddFromContactsFragment.class.getName());
        // Remaining capacity: for example, with a maximum of 3 and one contact already listed, the
        // picker is told it may select 2 more.
        intent.putExtra("KEY_MAX_ALLOWED_SELECTION", contactManager.getMaxContacts() - contactAdapter.contacts.size());

        ArrayList<IContact> contacts = (ArrayList) contactManager.getContacts();
        int i=0;
        // Sends the names of the contacts already in the registry to the picker under
        // KEY_CONTACT_LIST.
        String[] disabledLabels = new String[contacts.size()];
        for (IContact contact : contacts) {
            disabledLabels[i++] = contact.getName();
        }
        intent.putExtra("KEY_CONTACT_LIST", disabledLabels);
        // Request code 0 is what onActivityResult matches to handle the picked contacts.
        startActivityForResult(intent, 0);
    }

    /**
     * This method is used to request permission to read contact.
     */
    private boolean requestContactPermission() {
        ArrayList<String> deniedPermission = PermissionUtil.getDeniedPermissions(getContext(), permissions);
        boolean requestContactPermission = false;
        // The condition holds only when the denied list is non-null and non-empty.
        if (deniedPermission != null && (deniedPermission == null || !deniedPermission.isEmpty())) {
            Intent permissionWizardIntent = PermissionUtil.createPermissionWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermission);
            permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            // The denied permissions travel in a Bundle under EXTRA_FRAGMENT_ARGS, and the
            // wizard's answer comes back under pickRequestCode.
            startActivityForResult(permissionWizardIntent, pickRequestCode);
            requestContactPermission = true;
        }
        return requestContactPermission;
    }

    /**
     * This method is to handle the back button press behavior.
     */
    @Override
    public boolean onBackPressed() {
        LogHelper.log("AT", 3, "FrgAtAddContact : onBackPressed " + AntitheftController.isAntitheftConfigured() + ":" + hasAlternateContacts());
        // The result code is only set while anti-theft is not configured; once it is configured,
        // the result is left as it was.
        if(!AntitheftController.isAntitheftConfigured()) {
            boolean permissionGranted = PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions());
            LogHelper.log("AT", 3, "FrgAtAddContact : onBackPressed :permissionStatus " + permissionGranted);
            if (permissionGranted) {
                // RESULT_OK needs both all required permissions and at least one stored contact;
                // any other case reports RESULT_CANCELED.
                if(hasAlternateContacts()) {
                    getActivity().setResult(Activity.RESULT_OK);
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
        }

        return super.onBackPressed();
    }

    /**
     * Called when the picker window is closed. We handle the picked
     * numbers here by adding them to the contact manager.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the contact picker started in openContactPicker.
        if (0 == requestCode) {
            // Handle the result from contact picker.
            if (Activity.RESULT_OK == resultCode) {
                ArrayList selected = data.getExtras().getParcelableArrayList("KEY_CONTACT_LIST");
                if (selected != null) {
                    for (IContact contact : (ArrayList<IContact>) selected) {
                        // Add each contact to the contact manager.
                        IPhoneNumber[] numbers = contact.getNumbers();
                        boolean addSuccess = true;
                        boolean contactExists  = false;

                        // Checks every number of the picked contact: a number already in the
                        // registry marks the contact as a duplicate, and any other number must
                        // pass validation; the first failure stops the loop.
                        for (int j = 0; j < numbers.length; j++) {
                            if (!contactManager.containsNumber(numbers[j])) {
                                // Only the digits are kept, so validation and the build-stamp
                                // comparison below ignore spaces and punctuation.
                                String phoneNumber = PhoneNumbers.extractDigits(numbers[j].getNumber());

                                //Validating Alternate Contact number
                                try {
                                    InputValidator.validatePhoneNumber(phoneNumber);
                                } catch (ErrorCodeException e) {
                                    UiUtils.makeToast(ResourceUtils.getString(AntiTheftStrings.phone_msg_reg_invalid_alternate_no), Toast.LENGTH_SHORT);
                                    addSuccess = false;
                                    break;
                                }

                                String buildStamp = ApplicationManager.getInstance().getBuildTimestamp();
                                // checking if the buildStamp number exists as the Alternate Number
                                if (!TextHelper.isBlank(buildStamp)) {

                                    // Keeps only the last ten characters; for example, a
                                    // 13-character stamp becomes substring(3).
                                    if (buildStamp.length() > 10) {
                                        buildStamp = buildStamp.substring(buildStamp.length() - 10);
                                    }

                                    // Matches in either direction: the number ends with the stamp,
                                    // or the stamp ends with the number. A seven-digit number is
                                    // rejected if the trimmed stamp ends with those seven digits.
                                    if (phoneNumber != null && (phoneNumber.endsWith(buildStamp) || buildStamp.endsWith(phoneNumber))) {
                                        UiUtils.makeToast(ResourceUtils.getString(AntiTheftStrings.at_msg_add_user_no_as_alternate_no), Toast.LENGTH_SHORT);
                                        addSuccess = false;
                                        break;
                                    }
                                }

                            } else {
                                contactExists = true;
                                break;
                            }
                        }

                        // The duplicate check comes before addSuccess, so a duplicate contact
                        // shows only the "already exists" toast and is skipped while the remaining
                        // picked contacts are still processed.
                        if(contactExists){
                            UiUtils.makeToast(ResourceUtils.getString(AntiTheftStrings.phone_msg_invalid_alternate_no_already_exist), Toast.LENGTH_SHORT);
                            continue;
                        }

                        if (addSuccess) {
                            // The picked contact is cast to QhContact before it is stored and
                            // shown, so the picker must return that type.
                            QhContact qhContact = (QhContact) contact;
                            contactManager.addContact(qhContact);

                            // The new row goes at the end of the adapter list, matching the
                            // position passed to notifyItemInserted.
                            contactAdapter.contacts.add(qhContact);
                            contactAdapter.notifyItemInserted(contactAdapter.contacts.size() - 1);
                            contactAdapter.notifyItemChanged(0);

                            // Log analytics event for adding an alternate contact.
                            GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft",
                                    "Setting Changed", getString(AntiTheftStrings.ga_at_event_alternate_contact_added), null);

                            // While anti-theft is not configured, the button's label becomes Next
                            // on Marshmallow and later if required permissions are still missing,
                            // and Done otherwise.
                            if(!AntitheftController.isAntitheftConfigured()){
                                boolean isPermissionEnabled = PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions());
                                if (DeviceInfo.isMarshmallowOrLater() && !isPermissionEnabled) {
                                    addButton.setText(getString(AntiTheftStrings.btn_next));
                                } else {
                                    addButton.setText(getString(AntiTheftStrings.btn_done));
                                }
                            }
                        }
                    }

                    // Before anti-theft is configured, the button stays enabled whatever the
                    // contact limit, so the Next/Done action can still be reached.
                    if(!AntitheftController.isAntitheftConfigured()){
                        setAddButtonEnabled(true);
                    }else{
                        setAddButtonEnabled(contactManager.canAddContact());
                    }
                }
            }
        }else if (pickRequestCode == requestCode && data != null) {
            // Handle result from the contact permission dialog.
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            // Each true entry opens the contact picker, and each false entry clears the stored
            // permission state.
            if (permissionStatus != null) {
                for (int index = 0; index < permissionStatus.length; index++) {
                    if (true == permissionStatus[index]) {
                        // show contact picker.
                        openContactPicker();
                    } else {
                        PermissionUtil.clearPermissionState();
                    }
                }
            }
        }
    }

    /**
     * Package-private so code in the same package can share this fragment's image cache, keyed by
     * string.
     */
    void cacheDrawable(String key, Drawable drawable, ImageView imageView) {
        imageCache.put(key, drawable);
    }

    Drawable getCachedDrawable(String key) {
        return imageCache.get(key);
    }
}
